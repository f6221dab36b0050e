package com.gardenor.util.network

/**
 * Notified when the device goes from connected to disconnected, or back.
 */
fun interface OnConnectedStatusChangedListener {
    fun onConnectedStatusChanged(connected: Boolean)
}
