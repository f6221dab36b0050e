/*
 * Collects the app's identity once so every logged hit can carry it. init stores the version, the
 * app name and the device id in properties that only this class can set. initOnDiscovery is true,
 * and appName and appVersion are lateinit, so reading either before init runs throws.
 */
package com.gardenor.analytics.logging

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.gardenor.analytics.components.Component
import com.gardenor.util.application.applicationName
import com.gardenor.util.application.packageInfo
import java.util.UUID

class BaseLoggingComponent : Component {

  override val name = NAME

  internal lateinit var appName: String
    private set
  internal lateinit var appVersion: String
    private set
  /**
   * Stays null until init, and it can still be null afterwards if the secure setting returns null.
   */
  internal var deviceId: String? = null
    private set

  override val initOnDiscovery = true

  @SuppressLint("HardwareIds")
  override fun init(context: Context) {
    val appPackageInfo = context.packageInfo
    // For example, versionName "1.2" and versionCode 34 give "1.2 #34".
    appVersion = appPackageInfo.versionName + " #" + appPackageInfo.versionCode
    appName = context.applicationName
    deviceId = try {
      Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: SecurityException) {
      // Falls back to a random id when the Android id can't be read
      UUID.randomUUID().toString()
    }
  }

  companion object {
    const val NAME = "BaseLogging"
  }
}
