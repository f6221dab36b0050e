/*
 * Tracks connectivity on older API levels from connectivity-change broadcasts. The constructor
 * seeds the state from the active network, then registers a receiver. Each broadcast's network
 * extra is mapped by its type to mobile, Wi-Fi or other and passed to setNetworkInfo.
 */
package com.gardenor.util.network.internal

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.EXTRA_NETWORK_INFO
import androidx.annotation.RequiresPermission
import com.gardenor.util.network.MOBILE
import com.gardenor.util.network.NetworkInfo
import com.gardenor.util.network.OTHER
import com.gardenor.util.network.WIFI

@Suppress("DEPRECATION")
internal class ConnectivityHelperLegacy @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
constructor(context: Context) : ConnectivityHelperBase(context) {
    /**
     * Reads the networkType property, where the API 24 helper uses dataNetworkType.
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    override fun getNetworkType(): Int? = telephonyManager?.networkType

    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent, or a broadcast with no network extra, reports NO_NETWORK.
            setNetworkInfo(intent?.getParcelableExtra<android.net.NetworkInfo>(EXTRA_NETWORK_INFO).toNetworkInfo())
        }
    }

    @Suppress("MissingPermission")
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun android.net.NetworkInfo?.toNetworkInfo(): NetworkInfo {
        return when {
            this == null -> NetworkInfo.NO_NETWORK
            // Here connected comes straight from isConnected, with no check for a validated
            // network as in the API 24 helper.
            type == ConnectivityManager.TYPE_MOBILE ->
                NetworkInfo(MOBILE, getNetworkClass(), getOperatorName(), isConnected)
            type == ConnectivityManager.TYPE_WIFI ->
                NetworkInfo(WIFI, null, getWifiName(), isConnected)
            else -> NetworkInfo(OTHER, null, null, isConnected)
        }
    }

    init {
        connectivityManager?.let {
            setNetworkInfo(it.activeNetworkInfo.toNetworkInfo())
            context.registerReceiver(
                connectivityReceiver,
                IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            )
        }
    }
}
