/*
 * Passes the IAB consent string to Fyber's InneractiveAdManager as its GDPR consent whenever the
 * user's consent changes.
 */
package com.gardenor.core.cmp.module

import android.content.Context
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import io.didomi.sdk.Didomi

object FyberModule : CMPModule {
    override fun onConsentUpdated(context: Context, didomi: Didomi, iabConsent: String, iabPurposeConsents: String) {
        InneractiveAdManager.setGdprConsentString(iabConsent)
    }
}
