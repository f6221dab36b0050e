/*
 * Passes an interstitial ad's load result and its later events to an optional
 * EasyInterstitialListener and to the Controller, posting each one to the main thread. A loaded ad
 * is shown at once only when an activity is present and the listener agrees; otherwise the
 * listener hears there is nothing to load. For loads and app events the controller is told before
 * the listener.
 */
package com.gardenor.core.ads.google

import android.app.Activity
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gardenor.core.ads.google.exceptions.EasyGoogleException
import com.gardenor.core.ads.interstitial.interfaces.EasyInterstitialListener
import com.gardenor.util.thread.postInMainThread

class EasyGoogleInterstitialAdapterDelegate(
    private val controller: Controller
) {
    interface Controller {
        fun onInterstitialLoaded()

        fun onAppEventReceived()
    }

    fun onAdLoaded(
        activity: Activity?,
        interstitialAd: InterstitialAd,
        listener: EasyInterstitialListener?
    ) {
        // Every callback is handed to postInMainThread, so the listener and controller
        // are reached from there rather than from the calling thread.
        postInMainThread {
            // A null listener counts as a refusal, so the ad is not shown, and the else branch
            // then has no one to tell.
            if (activity != null && listener?.canShowInterstitial() == true) {
                interstitialAd.show(activity)
                controller.onInterstitialLoaded()
                listener.onInterstitialLoaded()
            } else {
                listener?.onNoInterstitialToLoad()
            }
        }
    }

    fun onAdFailedToLoad(
        exception: EasyGoogleException,
        listener: EasyInterstitialListener?
    ) {
        postInMainThread {
            // A no-fill is not reported as a failure, but every failed load, no-fill or not, ends
            // with onNoInterstitialToLoad.
            if (!exception.isNoFill) {
                listener?.onInterstitialFailed(exception)
            }
            listener?.onNoInterstitialToLoad()
        }
    }

    fun onAdClosed(listener: EasyInterstitialListener?) {
        postInMainThread {
            listener?.onInterstitialDismissed(3)
        }
    }

    fun onAdClicked(listener: EasyInterstitialListener?) {
        postInMainThread {
            listener?.onInterstitialClicked()
        }
    }

    fun onAppEventReceived(
        activity: Activity?,
        listener: EasyInterstitialListener?,
        name: String,
        info: String
    ) {
        postInMainThread {
            // The app event is dropped, and the controller is not told, unless both the activity
            // and the listener exist.
            if (activity != null && listener != null) {
                controller.onAppEventReceived()
                listener.onAppEventReceived(
                    name,
                    info
                )
            }
        }
    }
}
