/*
 * Follows the default network through a ConnectivityManager callback. The constructor reads the
 * active network once to seed the state, then registers the callback. Each event is turned into a
 * NetworkInfo from the network's capabilities and passed to setNetworkInfo. lastNetwork remembers
 * which network is current, so capability changes and losses for any other network are ignored.
 */
package com.gardenor.util.network.internal

import android.Manifest
import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresPermission
import com.gardenor.util.network.MOBILE
import com.gardenor.util.network.NetworkInfo
import com.gardenor.util.network.OTHER
import com.gardenor.util.network.WIFI

@TargetApi(Build.VERSION_CODES.N)
internal open class ConnectivityHelper24 @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
constructor(context: Context) : ConnectivityHelperBase(context) {
    private var lastNetwork: Network? = null

    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    override fun getNetworkType(): Int? = telephonyManager?.dataNetworkType

    /**
     * By default the capabilities are ignored and the name comes from the WifiManager lookup; a
     * subclass can read it from the capabilities instead.
     */
    protected open fun getWifiName(capabilities: NetworkCapabilities): String? = super.getWifiName()

    @Suppress("MissingPermission")
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun NetworkCapabilities?.toNetworkInfo(): NetworkInfo {
        return when {
            this == null -> NetworkInfo.NO_NETWORK

            else -> {
                // Connected needs both internet and validated. So Wi-Fi that is up but not yet
                // validated reports connected false until onCapabilitiesChanged delivers the
                // validated flag, which then fires the status listeners.
                val connected = hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                when {
                    // Cellular is tested before Wi-Fi, so a network with both transports is
                    // reported as mobile.
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                        NetworkInfo(MOBILE, getNetworkClass(), getOperatorName(), connected)

                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                        NetworkInfo(WIFI, null, getWifiName(this), connected)

                    else -> NetworkInfo(OTHER, null, null, connected)
                }
            }
        }
    }

    private val connectivityCallback = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        Callback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) else Callback()

    /**
     * From 31 the capabilities a callback gets hide the Wifi name unless it asked for location
     * info, with a constructor that older levels lack.
     */
    private inner class Callback : ConnectivityManager.NetworkCallback {
        constructor() : super()

        @TargetApi(Build.VERSION_CODES.S)
        constructor(flags: Int) : super(flags)

        override fun onAvailable(network: Network) {
            lastNetwork = network
            setNetworkInfo(connectivityManager?.getNetworkCapabilities(network).toNetworkInfo())
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            if (network == lastNetwork) {
                setNetworkInfo(networkCapabilities.toNetworkInfo())
            }
        }

        override fun onLost(network: Network) {
            if (network == lastNetwork) {
                // Losing the tracked network clears lastNetwork and reports NO_NETWORK; losing any
                // other network changes nothing.
                onUnavailable()
            }
        }

        override fun onUnavailable() {
            lastNetwork = null
            setNetworkInfo(NetworkInfo.NO_NETWORK)
        }
    }

    init {
        connectivityManager?.let {
            lastNetwork = it.activeNetwork
            // Seeding before registering gives networkInfo a value before any callback arrives; if
            // no capabilities come back, the state is NO_NETWORK.
            setNetworkInfo(it.getNetworkCapabilities(lastNetwork).toNetworkInfo())
            it.registerDefaultNetworkCallback(connectivityCallback)
        }
    }
}
