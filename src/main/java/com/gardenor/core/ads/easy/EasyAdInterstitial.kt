/*
 * Builds the interstitial adapter for the ad server set in EasyAdManager.APP_AD_SERVER. It gives
 * the DFP adapter the context and config.dfpArgs, which may be null.
 */
package com.gardenor.core.ads.easy

import android.content.Context
import com.gardenor.core.ads.google.dfp.EasyDfpInterstitialAdapter
import com.gardenor.core.ads.google.dfp.models.EasyDfpInterstitialArgs
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter
import com.gardenor.core.ads.mediation.models.EasyMediationArgs

object EasyAdInterstitial {
    fun createAdapter(context: Context, config: Config): EasyInterstitialBaseAdapter = when (EasyAdManager.APP_AD_SERVER) {
        AdServer.DFP -> EasyDfpInterstitialAdapter(context, config.dfpArgs)
    }

    class Config(val dfpArgs: EasyDfpInterstitialArgs? = null, val mediationArgs: EasyMediationArgs? = null)
}
