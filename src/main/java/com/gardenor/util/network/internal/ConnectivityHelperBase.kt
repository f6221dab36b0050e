/*
 * Adds a Wi-Fi name lookup through WifiManager, used by the legacy helper and by the API 24
 * helper's default. The ACCESS_WIFI_STATE check runs on every call, so a later grant takes effect;
 * without it, or without a WifiManager, the name is null.
 */
package com.gardenor.util.network.internal

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.wifi.WifiManager
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat

internal abstract class ConnectivityHelperBase @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
constructor(context: Context) : ConnectivityHelper(context) {
    private val wifiManager: WifiManager? = ContextCompat.getSystemService(appContext, WifiManager::class.java)

    private val hasWifiStatePermission: Boolean
        get() = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_WIFI_STATE) == PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    protected fun getWifiName() = if (hasWifiStatePermission) wifiManager?.connectionInfo?.ssid else null
}
