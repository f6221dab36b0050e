package com.gardenor.core.ads.interfaces

import android.content.Context
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter

interface EasyInterstitialArgs : EasyAdArgs {
    /**
     * Builds a new interstitial adapter bound to the given context.
     */
    fun createInterstitialAdapter(context: Context): EasyInterstitialBaseAdapter
}
