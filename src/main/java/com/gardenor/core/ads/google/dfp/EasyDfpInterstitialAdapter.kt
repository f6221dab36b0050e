/*
 * Loads Ad Manager interstitials for the shared Google interstitial adapter base. Inside a
 * launched coroutine it builds the request from the args, then calls the SDK load on the main
 * dispatcher. Results go back only through the callbacks given to loadInterstitial, and the loaded
 * ad gets a listener that forwards app events. createException turns an AdError into
 * EasyDfpException. The ad unit id passed to the base is null when dfpArgs is null.
 */
package com.gardenor.core.ads.google.dfp

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.admanager.AppEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gardenor.core.ads.google.dfp.adapters.EasyAdRequestAdapter
import com.gardenor.core.ads.google.dfp.exceptions.EasyDfpException
import com.gardenor.core.ads.google.dfp.models.EasyDfpInterstitialArgs
import com.gardenor.core.ads.google.managers.EasyGoogleInterstitialAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [EasyDfpInterstitialAdapter] is the component adapter to load Ad Manager interstitial ads.
 *
 * @param context
 * @param dfpArgs The Ad Manager interstitial arguments.
 */
class EasyDfpInterstitialAdapter(context: Context, dfpArgs: EasyDfpInterstitialArgs?) :
    EasyGoogleInterstitialAdapter<EasyDfpInterstitialArgs, AdManagerInterstitialAd, EasyDfpException>(
        context,
        dfpArgs,
        dfpArgs?.adUnitId
    ) {

    override fun loadInterstitial(
        context: Context,
        unitId: String,
        args: EasyDfpInterstitialArgs,
        onAdLoaded: (InterstitialAd) -> Unit,
        onAdFailed: (AdError) -> Unit,
        onAppEventReceived: (String, String) -> Unit
    ) {
        // launch runs in the adapter's own coroutine scope. This means loadInterstitial returns
        // before the request is built or the ad arrives.
        launch {
            // The request is built on the scope's dispatcher, before the switch to the main
            // dispatcher.
            val adRequest = EasyAdRequestAdapter.completeRequest(args).build()
            // Main.immediate makes the SDK load call on the main thread, and skips the re-dispatch
            // when the code is already there.
            withContext(Dispatchers.Main.immediate) {
                AdManagerInterstitialAd.load(
                    context,
                    unitId,
                    adRequest,
                    object : AdManagerInterstitialAdLoadCallback() {
                        // The raw LoadAdError is passed through without wrapping.
                        override fun onAdFailedToLoad(error: LoadAdError) {
                            onAdFailed(error)
                        }

                        override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                            // The listener is attached before the ad is handed on, so events
                            // raised after the caller receives it reach onAppEventReceived.
                            ad.appEventListener = object : AppEventListener {
                                override fun onAppEvent(name: String, data: String) {
                                    onAppEventReceived(name, data)
                                }
                            }
                            // AdManagerInterstitialAd is a subclass of InterstitialAd, so it fits
                            // the callback's parameter type.
                            onAdLoaded(ad)
                        }
                    }
                )
            }
        }
    }

    /**
     * Wraps the SDK error so failures carry the Ad Manager-specific exception type.
     */
    override fun createException(adError: AdError): EasyDfpException {
        return EasyDfpException(adError)
    }

    // No-op: app events are delivered to the callback passed to loadInterstitial.
    override fun onAppEventReceived() {}
}
