/*
 * On each consent update, marks Prebid targeting as subject to GDPR and passes it the IAB consent
 * and purpose-consent strings, whatever they contain.
 */
package com.gardenor.core.cmp.module

import android.content.Context
import io.didomi.sdk.Didomi
import org.prebid.mobile.TargetingParams

object PrebidModule : CMPModule {
    override fun onConsentUpdated(context: Context, didomi: Didomi, iabConsent: String, iabPurposeConsents: String) {
        TargetingParams.setSubjectToGDPR(true)
        TargetingParams.setGDPRConsentString(iabConsent)
        TargetingParams.setPurposeConsents(iabPurposeConsents)
    }
}
