/*
 * Loads an Ad Manager interstitial into the inherited ad holder by turning the SDK's
 * callback-based load into a suspending call. doLoad builds the request through the request
 * adapter, then suspends until the load callback resumes it with the ad, with null on no fill, or
 * with an EasyDfpException for any other error code. While an ad is held, addListeners forwards
 * its app events to the producer as AppEvent values, and cleanupListeners detaches that listener
 * again.
 */
package com.gardenor.core.ads.google.dfp.loaders

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.admanager.AppEventListener
import com.gardenor.core.ads.google.dfp.adapters.EasyAdRequestAdapter
import com.gardenor.core.ads.google.dfp.exceptions.EasyDfpException
import com.gardenor.core.ads.google.dfp.models.EasyDfpInterstitialArgs
import com.gardenor.core.ads.google.interstitial.EasyGoogleInterstitialLoader
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class EasyDfpInterstitialLoader(
    context: Context,
    args: EasyDfpInterstitialArgs
) : EasyGoogleInterstitialLoader<EasyDfpInterstitialArgs, AdManagerInterstitialAd>(context, args) {

    override fun ProducerScope<EasyInterstitialLoader.Event>.addListeners(
        ad: AdManagerInterstitialAd
    ) {
        // Each app event carries its name and info unchanged, and a failed send is ignored.
        ad.appEventListener = AppEventListener { name, info ->
            trySend(EasyInterstitialLoader.Event.AppEvent(name, info))
        }
    }

    override fun AdManagerInterstitialAd.cleanupListeners() {
        // Clearing the listener keeps events from being sent once the producer is finished with
        // this ad.
        appEventListener = null
    }

    override suspend fun doLoad() {
        // completeRequest yields a builder, and build() is called only when the request is passed
        // to load.
        val adRequest = EasyAdRequestAdapter.completeRequest(args)
        // suspendCoroutine has no timeout or cancellation hook, so doLoad stays suspended until
        // one of the two callbacks fires.
        ad.value = suspendCoroutine { continuation ->
            AdManagerInterstitialAd.load(
                context,
                args.adUnitId,
                adRequest.build(),
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(error: LoadAdError) {
                        when (error.code) {
                            // No fill is not an error: the ad is simply absent
                            AdRequest.ERROR_CODE_NO_FILL -> continuation.resume(null)
                            else -> continuation.resumeWithException(EasyDfpException(error))
                        }
                    }

                    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                        // The loaded ad becomes the holder's value, which is what the listener
                        // hooks above then act on.
                        continuation.resume(ad)
                    }
                }
            )
        }
    }
}
