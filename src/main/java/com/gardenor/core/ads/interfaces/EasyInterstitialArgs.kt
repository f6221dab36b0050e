package com.gardenor.core.ads.interfaces

import android.content.Context
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader

interface EasyInterstitialArgs : EasyAdArgs {
    /**
     * Builds a new interstitial adapter bound to the given context.
     */
    fun createInterstitialAdapter(context: Context): EasyInterstitialBaseAdapter

    /**
     * Builds a new interstitial loader bound to the given context.
     */
    fun createInterstitialContainer(context: Context): EasyInterstitialLoader<*>
}
