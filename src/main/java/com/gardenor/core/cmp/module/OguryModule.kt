/*
 * On each consent update, gives Ogury's choice manager the IAB consent string with an empty
 * integer array, then starts Ogury with the app id.
 */
package com.gardenor.core.cmp.module

import android.content.Context
import com.ogury.cm.OguryChoiceManagerExternal
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration
import io.didomi.sdk.Didomi

class OguryModule(
    private val id: String
) : CMPModule {
    override fun onConsentUpdated(context: Context, didomi: Didomi, iabConsent: String, iabPurposeConsents: String) {
        OguryChoiceManagerExternal.TcfV2.setConsent(iabConsent, arrayOf<Int>())
        // Ogury starts only after its consent is set, and starts again on every later update.
        Ogury.start(OguryConfiguration.Builder(context, id).build())
    }
}
