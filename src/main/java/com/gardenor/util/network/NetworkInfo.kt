package com.gardenor.util.network

/**
 * Network information, contains:
 *  - Network type ([WIFI], [MOBILE], [OTHER], [NONE])
 *  - Specific network type (SubType i.e. [TelephonyManager.NETWORK_TYPE_LTE]
 *  - Network name (Wi-Fi SSID "MyWifeNeverWatchTV", ect..)
 *  - Connected status
 */
data class NetworkInfo(
    val networkType: Int = NONE,
    val specificNetworkType: String? = null,
    val networkName: String? = null,
    val connected: Boolean = false
) {
    companion object {
        val NO_NETWORK = NetworkInfo()
    }
}
