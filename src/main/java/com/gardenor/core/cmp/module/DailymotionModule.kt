/*
 * Forwards the IAB consent string to one shared AdPresenter whenever consent is updated; the init
 * and CMP-ready hooks are overridden with empty bodies.
 */
package com.gardenor.core.cmp.module

import android.content.Context
import dailymotion.AdPresenter
import io.didomi.sdk.Didomi

object DailymotionModule : CMPModule {
    private val tcfHandler = AdPresenter()

    override fun onConsentUpdated(context: Context, didomi: Didomi, iabConsent: String, iabPurposeConsents: String) {
        tcfHandler.updateConsent(context, iabConsent)
    }

    override fun init(context: Context, didomi: Didomi) {
    }

    override fun onCMPReady(context: Context, didomi: Didomi, iabConsent: String, iabPurposeConsents: String) {
    }
}
