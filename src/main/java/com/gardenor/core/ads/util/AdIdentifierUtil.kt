/*
 * Fetches the device advertising ID and limit-ad-tracking flag, trying the Jetpack client first
 * and falling back to the Google Play services client. Both lookups run on Dispatchers.IO and map
 * their result into AdvertisingIdInfo. getAdvertisingIdInfoTask exposes the same suspend call as a
 * ListenableFuture.
 */
@file:JvmName("AdIdentifierUtil")

package com.gardenor.core.ads.util

import android.content.Context
import android.util.Log
import androidx.ads.identifier.AdvertisingIdNotAvailableException
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.withContext

private const val TAG = "AdIdentifier"

/**
 * Retrieves Advertising info from the device.
 *
 * @return AdvertisingIdInfo
 * @throws [EasyNoAdvertisingInfoIdAvailable] if no advertising info is available
 */
suspend fun Context.getAdvertisingIdInfo() = try {
    getJetpackAdInfo()
} catch (e: AdvertisingIdNotAvailableException) {
    // A missing Jetpack identifier goes straight to the Google client without logging.
    getGoogleAdInfo()
} catch (e: Exception) {
    // Any other Jetpack failure is logged as a warning, then the same fallback runs; a failure
    // there reaches the caller.
    Log.w(TAG, e)
    getGoogleAdInfo()
}


/**
 * Get Advertising_ID in background from Google or Jetpack
 *
 * @param[scope] the scope to run the task on, default to GlobalScope
 * @return ListenableFuture<AdvertisingIdInfo>
 */
@JvmOverloads
fun Context.getAdvertisingIdInfoTask(
    scope: CoroutineScope = GlobalScope
): ListenableFuture<AdvertisingIdInfo> {
    // async starts at once in the given scope, and the future completes with
    // getAdvertisingIdInfo's result or exception.
    return scope.async { getAdvertisingIdInfo() }.asListenableFuture()
}


private suspend fun Context.getGoogleAdInfo() = withContext(Dispatchers.IO) {
    // A client failure becomes EasyNoAdvertisingInfoIdAvailable carrying the cause; a null id
    // throws it without one.
    try {
        AdvertisingIdClient.getAdvertisingIdInfo(this@getGoogleAdInfo)
    } catch (e: Exception) {
        throw EasyNoAdvertisingInfoIdAvailable(e)
    }.let { adIdInfo ->
        adIdInfo.id?.let { id -> AdvertisingIdInfo(id, adIdInfo.isLimitAdTrackingEnabled) }
    } ?: throw EasyNoAdvertisingInfoIdAvailable()
}

private suspend fun Context.getJetpackAdInfo() = withContext(Dispatchers.IO) {
    // await suspends on the Jetpack client's future; a null result throws
    // EasyNoAdvertisingInfoIdAvailable.
    androidx.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(this@getJetpackAdInfo)
        .await()?.let { adInfo ->
            AdvertisingIdInfo(adInfo.id, adInfo.isLimitAdTrackingEnabled)
        } ?: throw EasyNoAdvertisingInfoIdAvailable()
}
