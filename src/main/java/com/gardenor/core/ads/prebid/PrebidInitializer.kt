/*
 * Runs at app startup through androidx.startup, with no dependencies. Setup happens only when the
 * resource flag is on and the account id is not blank. It then converts any boolean GDPR
 * preference, configures PrebidMobile with the account, host and timeout from resources, and
 * starts SDK initialization. The completion status is passed to every listener held in the
 * companion list.
 */
package com.gardenor.core.ads.prebid

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.startup.Initializer
import com.gardenor.core.ads.google.R
import org.prebid.mobile.Host
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.data.InitializationStatus
import org.prebid.mobile.rendering.listeners.SdkInitializationListener

class PrebidInitializer : Initializer<Unit> {

    companion object {

        const val PREBID_GDPR_KEY = "Prebid_GDPR"

        /**
         * Shared, mutable list. A listener added after initialization completes is never called
         * from here.
         */
        val sdkInitialisationListener: MutableList<SdkInitializationListener> = arrayListOf()

        /**
         * Tells every waiting listener; a listener may remove itself meanwhile, so a copy is walked.
         */
        @JvmStatic
        fun notifyInitializationListeners(status: InitializationStatus) {
            sdkInitialisationListener.toList().forEach {
                it.onInitializationComplete(status)
            }
        }
    }

    override fun dependencies() = emptyList<Class<out Initializer<*>>>()

    override fun create(context: Context) {
        val isEnabled = context.resources.getBoolean(R.bool.core_ads_prebid_enable)
        // When disabled, no Prebid call is made and the listeners are never notified.
        if (!isEnabled) return
        val accountId = context.getString(R.string.core_ads_prebid_account_id)
        // A blank account id also skips the migration and every PrebidMobile call.
        if (accountId.isNotBlank()) {
            // This runs before initializeSdk, so the SDK finds the GDPR value already stored as a
            // string.
            fixPrebidMigration(context)
            PrebidMobile.setPrebidServerAccountId(accountId)
            PrebidMobile.setPrebidServerHost(Host.RUBICON)
            PrebidMobile.setTimeoutMillis(context.resources.getInteger(R.integer.core_ads_prebid_timeout))
            PrebidMobile.initializeSdk(context) { status ->
                notifyInitializationListeners(status)
            }
        }
    }

    // A GDPR value stored as a boolean is rewritten as a "1"/"0" string
    private fun fixPrebidMigration(context: Context) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (sharedPreferences.contains(PREBID_GDPR_KEY)) {
            try {
                // Reading a boolean entry as a string throws ClassCastException, which is what
                // detects the old format.
                sharedPreferences.getString(PREBID_GDPR_KEY, null)
            } catch (e: ClassCastException) {
                val previousValue = sharedPreferences.getBoolean(PREBID_GDPR_KEY, false)
                // For example, a stored true becomes "1". apply writes asynchronously, but the
                // in-memory preferences update at once.
                sharedPreferences.edit().putString(PREBID_GDPR_KEY, if (previousValue) "1" else "0").apply()
            }
        }
    }
}
