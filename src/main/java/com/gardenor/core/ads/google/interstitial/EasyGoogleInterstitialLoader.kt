/*
 * Base interstitial loader for Google ads: subclasses put a loaded ad into a state flow, which
 * feeds the loaded signal and makes showing possible. Showing turns the ad's full-screen callbacks
 * into a flow of events. It attaches subclass listeners before the ad is shown and detaches the
 * callback and listeners when collection stops. Destroying detaches the same hooks and drops the
 * held ad.
 */
package com.gardenor.core.ads.google.interstitial

import android.content.Context
import androidx.activity.ComponentActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gardenor.core.ads.google.exceptions.EasyGoogleInterstitialException
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map

abstract class EasyGoogleInterstitialLoader<A : EasyInterstitialArgs, I : InterstitialAd>(
    protected val context: Context,
    override val args: A,
) : EasyInterstitialLoader<A>(context) {

    /**
     * Null means no ad is loaded; subclasses set it after a successful load.
     */
    protected val ad = MutableStateFlow<I?>(null)

    override val adLoaded: Flow<Boolean> = ad.map { it != null }

    override fun doShow(activity: ComponentActivity): Flow<Event>? {
        // With no ad loaded, the caller gets null instead of an event flow.
        val ad = this.ad.value ?: return null
        // The flow is cold, so the ad is only shown when it is collected.
        return callbackFlow {
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {

                override fun onAdClicked() {
                    // Callbacks cannot suspend, so events go through trySend and are dropped if
                    // the channel is already closed.
                    trySend(Event.Clicked)
                }

                override fun onAdDismissedFullScreenContent() {
                    trySend(Event.Closed())
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    trySend(Event.Closed(EasyGoogleInterstitialException(error)))
                }

                override fun onAdShowedFullScreenContent() {
                    trySend(Event.Shown)
                }
            }
            // Listeners are added before show so that early events are not missed.
            addListeners(ad)
            ad.show(activity)
            // Emitting Closed does not end the flow; it stays open until the collector cancels.
            awaitClose {
                ad.fullScreenContentCallback = null
                ad.cleanupListeners()
            }
        }
    }

    // Lets subclasses register extra listeners on the ad while it is shown.
    protected open fun ProducerScope<Event>.addListeners(ad: I) {
    }

    // Lets subclasses remove the listeners registered in addListeners.
    protected open fun I.cleanupListeners() {
    }

    override fun onDestroy() {
        super.onDestroy()
        ad.value?.apply {
            fullScreenContentCallback = null
            cleanupListeners()
        }
        // Clearing the ad makes adLoaded emit false and later doShow calls return null.
        ad.value = null
    }
}
