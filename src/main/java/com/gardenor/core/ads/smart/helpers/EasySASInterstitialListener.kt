/*
 * Gives empty bodies to the seven interstitial listener callbacks it overrides, so a subclass
 * overrides only the events it handles. The loader below builds anonymous subclasses of it, one
 * for the load phase and one for the show phase.
 */
package com.gardenor.core.ads.smart.helpers

import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.ui.SASInterstitialManager

abstract class EasySASInterstitialListener: SASInterstitialManager.InterstitialListener {
    override fun onInterstitialAdShown(interstitialManager: SASInterstitialManager) {}

    override fun onInterstitialAdVideoEvent(interstitialManager: SASInterstitialManager, videoEvent: Int) {}

    override fun onInterstitialAdLoaded(interstitialManager: SASInterstitialManager, adElement: SASAdElement?) {}

    override fun onInterstitialAdFailedToLoad(interstitialManager: SASInterstitialManager, e: Exception?) {}

    override fun onInterstitialAdFailedToShow(interstitialManager: SASInterstitialManager, e: Exception?) {}

    override fun onInterstitialAdDismissed(interstitialManager: SASInterstitialManager) {}

    override fun onInterstitialAdClicked(interstitialManager: SASInterstitialManager) {}
}
