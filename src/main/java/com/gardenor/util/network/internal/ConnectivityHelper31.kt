/*
 * Reads the Wi-Fi name from the WifiInfo in the capabilities' transport info instead of from
 * WifiManager, giving null when the transport info is anything else.
 */
package com.gardenor.util.network.internal

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.os.Build
import androidx.annotation.RequiresPermission

@TargetApi(Build.VERSION_CODES.S)
internal open class ConnectivityHelper31 @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
constructor(context: Context) : ConnectivityHelper24(context) {

    override fun getWifiName(capabilities: NetworkCapabilities): String? {
        return (capabilities.transportInfo as? WifiInfo)?.ssid
    }
}
