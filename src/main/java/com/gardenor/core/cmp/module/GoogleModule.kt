/*
 * At module init, asks Google's consent SDK to refresh consent information for the single
 * publisher id given to the constructor; on success the listener reads the ad provider list, and
 * on failure it does nothing.
 */
package com.gardenor.core.cmp.module

import android.content.Context
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import io.didomi.sdk.Didomi

class GoogleModule(
    private val publisherId: String
) : CMPModule {
    override fun init(context: Context, didomi: Didomi) {
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(arrayOf(publisherId), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                ConsentInformation.getInstance(context).getAdProviders()
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
            }
        })
    }
}
