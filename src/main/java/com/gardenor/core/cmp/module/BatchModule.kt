/*
 * On each consent update, maps the Didomi decision for the Batch vendor onto Batch's opt-in or
 * opt-out state.
 */
package com.gardenor.core.cmp.module

import android.content.Context
import com.batch.android.Batch
import com.gardenor.core.state.EasyApplicationStateManager
import io.didomi.sdk.Didomi

object BatchModule : CMPModule {
    private const val VENDOR_ID = "c:batch-4ncPr3DD"

    override fun onConsentUpdated(context: Context, didomi: Didomi, iabConsent: String, iabPurposeConsents: String) {
        // Only the global enabled-vendor list is checked.
        if (VENDOR_ID in didomi.userStatus.vendors.global.enabled) {
            Batch.optIn(context)
            // After opting in, Batch.onStart gets the state manager's last activity, if there is
            // one.
            EasyApplicationStateManager.get(context).lastActivity?.let { Batch.onStart(it) }
        } else {
            Batch.optOut(context)
        }
    }
}
