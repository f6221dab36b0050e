/*
 * Loads one AdMob interstitial by turning the callback-based InterstitialAd.load into the
 * suspending doLoad, then storing the outcome in the inherited ad holder. A successful load stores
 * the ad, and no fill stores null. Any other error is thrown out of doLoad as EasyAdMobException.
 */
package com.gardenor.core.ads.google.admob.loaders

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.gardenor.core.ads.google.admob.exceptions.EasyAdMobException
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs
import com.gardenor.core.ads.google.interstitial.EasyGoogleInterstitialLoader
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class EasyAdMobInterstitialLoader(
    context: Context,
    args: EasyAdMobArgs
) : EasyGoogleInterstitialLoader<EasyAdMobArgs, InterstitialAd>(context, args) {
    override suspend fun doLoad() {
        // suspendCoroutine waits until one of the two callbacks resumes it. The assignment runs
        // only when it resumes with a value, so a thrown error leaves ad.value as it was.
        ad.value = suspendCoroutine { continuation ->
            val adRequest = args.adRequest
            InterstitialAd.load(context, args.unitId, adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // "No fill" is not an error: it just means there is no ad to show.
                    if (error.code == AdRequest.ERROR_CODE_NO_FILL) {
                        continuation.resume(null)
                    } else {
                        // The wrapped LoadAdError is thrown from doLoad to its caller.
                        continuation.resumeWithException(EasyAdMobException(error))
                    }
                }

                override fun onAdLoaded(ad: InterstitialAd) {
                    // Here ad is the callback parameter, which shadows the inherited holder.
                    continuation.resume(ad)
                }
            })
        }
    }
}
