/*
 * Base helper that an app extends to supply its consent setup: the Didomi API key, an optional
 * notice id, the modules to notify, and an optional analytics action used to tag the user's
 * overall choice.
 */
package com.gardenor.core.cmp.helper

import android.util.Log
import com.gardenor.analytics.gaTag
import com.gardenor.analytics.ga.Category
import com.gardenor.core.cmp.module.CMPModule
import com.gardenor.core.helper.base.EasyHelperBase
import io.didomi.sdk.Didomi
import io.didomi.sdk.exceptions.DidomiNotReadyException

abstract class CMPHelper : EasyHelperBase {
    abstract val googleAnalyticsTagAction: String?
    abstract val modules: List<CMPModule>
    abstract val didomiApiKey: String
    open val didomiNoticeId: String? = null

    open fun tagConsent(didomi: Didomi) {
        // A null action turns consent tagging off.
        val action = googleAnalyticsTagAction ?: return
        try {
            didomi.getUserStatus().apply {
                when {
                    // Only the two extremes are tagged, and mixed choices send no event; if no
                    // purposes or vendors exist at all, this first branch wins and Full_Consent is
                    // sent.
                    purposes.consent.disabled.isEmpty() && vendors.consent.disabled.isEmpty() -> gaTag().event(Category.LEGAL, action).label("Full_Consent").tag()
                    purposes.consent.enabled.isEmpty() -> gaTag().event(Category.LEGAL, action).label("Full_Dissent").tag()
                }
            }
        } catch (e: DidomiNotReadyException) {
            // Didomi is not ready yet, so no user status can be read; the tag is skipped and a
            // warning is logged.
            Log.w(TAG, "Unable to tag consent", e)
        }
    }

    private companion object {
        @Deprecated("")
        private const val TAG = "CMPHelper"
    }
}
