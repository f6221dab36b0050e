@file:JvmName("ConnectivityUtil")

package com.gardenor.util.network

import android.content.Context
import androidx.annotation.RequiresPermission
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.gardenor.util.network.internal.ConnectivityHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

const val MOBILE = 0

const val WIFI = 1

const val OTHER = 2

const val NONE = 3

/**
 * Get full information about current network.
 */
val Context.networkInfoState: StateFlow<NetworkInfo>
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    get() =
        ConnectivityHelper.get(this).networkInfo

/**
 * Get full information about current network as a LiveData.
 */
val Context.liveNetworkInfo: LiveData<NetworkInfo>
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    get() =
        networkInfoState.asLiveData()

/**
 * Get full information about current network.
 */
val Context.networkInfo: NetworkInfo
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    get() =
        ConnectivityHelper.get(this).networkInfo.value

@RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
fun Context.isNetworkConnected(): Boolean =
    networkInfo.connected

/**
 * Is there any connectivity ?
 */
val Context.connected: Boolean
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    get() =
        isNetworkConnected()

val Context.networkConnectionState: Flow<Boolean>
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    get() = networkInfoState.map { it.connected }

val Context.liveNetworkConnected: LiveData<Boolean>
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    get() = networkConnectionState.asLiveData()

/**
 * Get full information about current network.
 */
val Context.fullNetworkInfo: NetworkInfo
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    get() =
        networkInfo

/**
 * Add a listener that will be notified when connected status changes.
 * If you want to listen to network change event; use [addOnNetworkInfoChangedListener] instead
 */
fun Context.addOnConnectedStatusChangedListener(listener: OnConnectedStatusChangedListener) {
    ConnectivityHelper.get(this).addOnConnectedStatusChangedListener(listener)
}

/**
 * Remove a listener that will be notified when network info changes.
 */
fun Context.removeOnNetworkInfoChangedListener(listener: OnNetworkInfoChangedListener) {
    ConnectivityHelper.get(this).removeOnNetworkInfoChangedListener(listener)
}

/**
 * Add a listener that will be notified when network info changes.
 */
fun Context.addOnNetworkInfoChangedListener(listener: OnNetworkInfoChangedListener) {
    ConnectivityHelper.get(this).addOnNetworkInfoChangedListener(listener)
}

/**
 * Remove a listener that will be notified when connected status changes.
 */
fun Context.removeOnConnectedStatusChangedListener(listener: OnConnectedStatusChangedListener) {
    ConnectivityHelper.get(this).removeOnConnectedStatusChangedListener(listener)
}
