/*
 * Loads a Google interstitial ad and routes every lifecycle event of that ad to a shared delegate,
 * which is handed the caller's listener. loadInterstitial first checks that args and a unit id are
 * present. It then passes the request to the subclass-implemented loadInterstitial overload. On
 * success it attaches a full-screen content callback to the ad before passing the ad to the
 * delegate. Subclasses supply the request itself and the exception type for load errors, and
 * onDestroy cancels the adapter's coroutine scope.
 */
package com.gardenor.core.ads.google.managers

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.gardenor.core.ads.google.EasyGoogleInterstitialAdapterDelegate
import com.gardenor.core.ads.google.exceptions.EasyGoogleException
import com.gardenor.core.ads.google.exceptions.EasyGoogleInterstitialException
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter
import com.gardenor.core.ads.interstitial.interfaces.EasyInterstitialListener
import com.gardenor.util.context.toActivity
import com.gardenor.util.memory.weakRef
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A and E let each subclass fix its argument type and the exception type returned by
 * createException; args or unitId may be null, in which case loading only reports
 * onNoInterstitialToLoad to the listener.
 */
abstract class EasyGoogleInterstitialAdapter<A : EasyInterstitialArgs, I : InterstitialAd, E : EasyGoogleException>(
    context: Context,
    protected val args: A?,
    protected val unitId: String?,
) : EasyInterstitialBaseAdapter(context), EasyGoogleInterstitialAdapterDelegate.Controller, CoroutineScope {

    private val delegate by lazy { EasyGoogleInterstitialAdapterDelegate(this) }

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the rest; the whole scope
     * ends only when onDestroy calls cancel.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default

    override fun loadInterstitial(context: Context, listener: EasyInterstitialListener?) {
        // Reading the properties once into locals means the null check below guards the exact
        // values that are passed on.
        val args = args
        val unitId = unitId
        if (args == null || unitId == null) {
            listener?.onNoInterstitialToLoad()
        } else {
            // The activity is only held weakly while the ad loads
            val activity by weakRef(context.toActivity())
            loadInterstitial(
                context = context,
                unitId = unitId,
                args = args,
                onAdLoaded = { ad ->
                    ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdClicked() {
                            delegate.onAdClicked(listener)
                        }

                        override fun onAdDismissedFullScreenContent() {
                            delegate.onAdClosed(listener)
                            // Clearing the callback after dismissal drops the ad's reference to
                            // this callback object and the listener it captured, so later events
                            // from this ad reach no one.
                            ad.fullScreenContentCallback = null
                        }

                        override fun onAdFailedToShowFullScreenContent(error: AdError) {
                            // A failure to show is reported through the load-failure path, wrapped
                            // in EasyGoogleInterstitialException rather than in the exception
                            // built by the subclass's createException.
                            delegate.onAdFailedToLoad(
                                exception = EasyGoogleInterstitialException(error),
                                listener = listener,
                            )
                            ad.fullScreenContentCallback = null
                        }
                    }
                    delegate.onAdLoaded(
                        activity = activity,
                        interstitialAd = ad,
                        listener = listener,
                    )
                },
                onAdFailed = { error ->
                    delegate.onAdFailedToLoad(
                        exception = createException(error),
                        listener = listener,
                    )
                },
                onAppEventReceived = { name, info ->
                    delegate.onAppEventReceived(
                        activity = activity,
                        listener = listener,
                        name = name,
                        info = info,
                    )
                }
            )
        }
    }

    override fun onDestroy() {
        cancel()
    }

    protected abstract fun createException(adError: AdError): E

    protected abstract fun loadInterstitial(
        context: Context,
        unitId: String,
        args: A,
        onAdLoaded: (ad: InterstitialAd) -> Unit,
        onAdFailed: (adError: AdError) -> Unit,
        onAppEventReceived: (name: String, info: String) -> Unit,
    )
}
