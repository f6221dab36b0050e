package com.gardenor.util.network

/**
 * Notified whenever the [NetworkInfo] of the device changes.
 */
fun interface OnNetworkInfoChangedListener {
    fun onNetworkInfoChanged(networkInfo: NetworkInfo)
}
