/*
 * Context extensions for this app's package metadata, checking and launching other apps, resolving
 * intents, choosing a cache directory and opening a store listing. Launch state comes from
 * comparing the version code saved in default shared preferences with the current one, and is
 * cached in a process-wide variable. The store launcher tries the market scheme before the web
 * URL.
 */
@file:JvmName("AppsUtil")

package com.gardenor.util.application

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Environment.MEDIA_MOUNTED
import androidx.annotation.RequiresApi
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.os.EnvironmentCompat
import androidx.preference.PreferenceManager
import com.gardenor.util.compat.getApplicationInfoCompat
import com.gardenor.util.compat.getPackageInfoCompat
import com.gardenor.util.compat.queryIntentActivitiesCompat
import com.gardenor.util.io.getUsableSpace
import com.gardenor.util.math.BitSet
import com.gardenor.util.math.contains
import java.io.File

/**
 * UNKNOWN marks both a launch state not yet computed and a stored version that is absent.
 */
const val UNKNOWN = -1
const val FIRST_TIME = 0
const val FIRST_TIME_VERSION = 1
const val NORMAL = 2
/**
 * Set only by appStart and never reset, so it holds for the life of the process.
 */
private var APP_START = UNKNOWN

val Context.versionCode: Int
    get() = packageInfo.versionCode

val Context.versionName: String
    get() = packageInfo.versionName.orEmpty()

fun Context.isAppDebuggable(): Boolean =
    packageManager.getApplicationInfoCompat(packageName, 0).flags.contains(ApplicationInfo.FLAG_DEBUGGABLE)

val Context.packageInfo: PackageInfo
    get() = packageManager.getPackageInfoCompat(packageName, 0)

@get:RequiresApi(Build.VERSION_CODES.P)
val Context.longVersionCode: Long
    get() = packageInfo.longVersionCode

val Context.applicationName: String
    get() = getString(applicationInfo.labelRes)

/**
 * NameNotFoundException is the only way this reports false.
 */
fun Context.isAppInstalled(packageName: String): Boolean =
    try {
        packageManager.getPackageInfoCompat(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

fun Context.isCurrentApp(packageName: String) =
    this.packageName == packageName

fun Context.isAppRunning(packageName: String) =
    isCurrentApp(packageName)

/**
 * False when there is no launch intent or no activity handles it.
 */
fun Context.launchApp(packageName: String): Boolean =
    try {
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            startActivity(it)
            true
        } ?: false
    } catch (e: ActivityNotFoundException) {
        false
    }

/**
 * Equal times mean the package was never updated.
 */
fun Context.isFirstInstall(): Boolean =
    try {
        packageInfo.run {
            firstInstallTime == lastUpdateTime
        }
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

fun Context.isFirstLaunch(): Boolean =
    appStart == FIRST_TIME

val Context.appStart: Int
    get() {
        if (APP_START == UNKNOWN) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            val lastAppVersion = sharedPreferences.getInt(LAST_APP_VERSION, UNKNOWN)
            val currentVersionCode: Int = versionCode
            // Nothing stored and never updated gives FIRST_TIME; stored 5 with current 7, or
            // nothing stored after an update, gives FIRST_TIME_VERSION; stored 7 or more with
            // current 7 gives NORMAL.
            APP_START = when {
                lastAppVersion == UNKNOWN && isFirstInstall() -> FIRST_TIME
                lastAppVersion < currentVersionCode -> FIRST_TIME_VERSION
                else -> NORMAL
            }
            // Saved on the first read in each process, so the next process compares against this
            // version.
            sharedPreferences.edit().putInt(LAST_APP_VERSION, currentVersionCode).apply()
        }
        return APP_START
    }

/**
 * Picks the mounted external cache dir with the most usable space, else cacheDir or null.
 */
fun Context.findBestCacheDir(useInternalCache: Boolean = true): File? =
    ContextCompat.getExternalCacheDirs(this).asSequence()
        .filterNotNull()
        .filter { EnvironmentCompat.getStorageState(it) == MEDIA_MOUNTED }
        .maxByOrNull { getUsableSpace(it) }
        ?: if (useInternalCache) cacheDir else null

/**
 * A null intent yields an empty list without querying.
 */
fun Context.getOpeningActivities(intent: Intent?): List<ResolveInfo> =
    intent?.let {
        packageManager.queryIntentActivitiesCompat(it, PackageManager.MATCH_DEFAULT_ONLY)
    } ?: emptyList()

fun Context.canBeOpened(intent: Intent?): Boolean =
    getOpeningActivities(intent).isNotEmpty()

fun Context.isIntentAvailable(intent: Intent?): Boolean =
    getOpeningActivities(intent).isNotEmpty()

/**
 * If no app handles the market scheme, this retries with the web URL; a failure there propagates.
 */
@JvmOverloads
fun Context.launchPlayStore(packageName: String, parameters: CampaignParameters? = null) =
    try {
        launchPlaystore(packageName, parameters, MARKET_URI)
    } catch (e: ActivityNotFoundException) {
        launchPlaystore(packageName, parameters, MARKET_WEB_URI)
    }

/**
 * A null requested list, meaning nothing is requested, gives false.
 */
fun Context.declaresPermission(permission: String): Boolean =
    packageManager.getPackageInfoCompat(packageName, PackageManager.GET_PERMISSIONS)
        .requestedPermissions
        ?.any { it == permission } == true

private fun Context.launchPlaystore(packageName: String, parameters: CampaignParameters?, uri: Uri) {
    val link = uri.buildUpon()
        .appendQueryParameter(PACKAGE_NAME_PARAM, packageName)
        .apply { parameters?.params?.let { appendQueryParameter(REFERRER_PARAM, it) } }
        .build()
    val intent = Intent(ACTION_VIEW, link)
    startActivity(intent)
}

/**
 * Keys for the store link query and for the stored last version code.
 */
private const val PACKAGE_NAME_PARAM = "id"
private const val REFERRER_PARAM = "referrer"
private const val LAST_APP_VERSION = "lastAppVersion"
@JvmField
@RestrictTo(RestrictTo.Scope.LIBRARY)
@VisibleForTesting
val MARKET_URI: Uri = Uri.parse("market://details")
@JvmField
@RestrictTo(RestrictTo.Scope.LIBRARY)
@VisibleForTesting
val MARKET_WEB_URI: Uri = Uri.parse("https://play.google.com/store/apps/details")
