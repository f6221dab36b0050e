/*
 * Callback contract for per-SDK consent handlers; every hook has an empty default body, so a
 * module overrides only the events it needs.
 */
package com.gardenor.core.cmp.module

import android.content.Context
import io.didomi.sdk.Didomi

interface CMPModule {
    fun init(context: Context, didomi: Didomi) {}
    fun onCMPReady(context: Context, didomi: Didomi, iabConsent: String, iabPurposeConsents: String) {}
    fun onConsentUpdated(context: Context, didomi: Didomi, iabConsent: String, iabPurposeConsents: String) {}
    fun onNoticeHidden(context: Context, didomi: Didomi) {}
}
