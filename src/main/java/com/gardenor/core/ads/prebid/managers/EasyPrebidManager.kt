package com.gardenor.core.ads.prebid.managers

import android.content.Context
import org.prebid.mobile.Host
import org.prebid.mobile.PrebidMobile

class EasyPrebidManager {
    /**
     * Initializes the EasyPrebidManager to select winning bids
     * @param context the context
     * @param accountId the accountId of the publisher
     * @param timeout prebid timeout to fetch winning bids
     */
    private constructor(context: Context, accountId: String, timeout: Int) {
        // Hands on the application context rather than the caller's, so an Activity passed to init
        // is not what reaches PrebidMobile.
        PrebidMobile.setApplicationContext(context.applicationContext)
        PrebidMobile.setPrebidServerAccountId(accountId)
        PrebidMobile.setPrebidServerHost(Host.RUBICON)
        PrebidMobile.setTimeoutMillis(timeout)
    }

    companion object {
        const val PREBID_SERVER_CONFIGURATION_ID_GARDENOR = "16072"

        /**
         * Initializes the EasyPrebidManager to select winning bids
         * @param context the context
         * @param accountId the accountId of the publisher. Default is 16072.
         * @param timeout prebid timeout to fetch winning bids. Default is 3000.
         */
        @JvmOverloads
        fun init(
            context: Context,
            accountId: String = PREBID_SERVER_CONFIGURATION_ID_GARDENOR,
            timeout: Int = 3000
        ) {
            // The instance is dropped right away; it is built only for the setup calls its
            // constructor makes.
            EasyPrebidManager(context, accountId, timeout)
        }
    }
}
