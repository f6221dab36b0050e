/*
 * Wraps an SDK interstitial as an EasyInterstitialLoader. doLoad suspends until a load callback
 * arrives, stores the returned ad element and raises adLoadState only for READY status. doShow
 * uses that stored element to build a callbackFlow of Shown, Clicked and Closed events driven by
 * show callbacks. One lazily built manager serves both phases; each phase attaches its own
 * listener and detaches it afterward. doShow yields a flow only after a load has stored an
 * element.
 */
package com.gardenor.core.ads.smart.loaders

import android.content.Context

import androidx.activity.ComponentActivity

import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASAdStatus
import com.smartadserver.android.library.ui.SASInterstitialManager
import com.gardenor.core.ads.exceptions.EasyNoArgsException
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader
import com.gardenor.core.ads.smart.helpers.EasySASInterstitialListener
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler
import com.gardenor.core.ads.smart.models.EasySmartArgs
import com.gardenor.core.ads.smart.views.EasySASInterstitialManager

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch

class EasySmartInterstitialLoader(
    private val context: Context,
    override val args: EasySmartArgs,
) : EasyInterstitialLoader<EasySmartArgs>(context) {
    /**
     * Created on first access and reused for every load and show, so the placement is read from
     * args only at that moment.
     */
    internal val sasInterstitialManager: EasySASInterstitialManager by lazy {
        EasySASInterstitialManager(context, args.toSASAdPlacement())
    }

    /**
     * Exposed through adLoaded; only the READY branch of doLoad writes to it, always with true.
     */
    internal val adLoadState = MutableStateFlow(false)
    override var adLoaded: Flow<Boolean> = adLoadState

    /**
     * Null after a load that ends with no fill or with a failure that has no exception, which
     * makes doShow return null.
     */
    private var adElement: SASAdElement? = null

    /**
     * Passed to the manager at the start of each doLoad, so a new value takes effect on the next
     * load.
     */
    var adClickHandler: EasySASAdClickHandler<EasySASInterstitialManager.EasySASInterstitialView>? = null

    override suspend fun doLoad() {
        if (!args.isRequiredDataSet) {
            throw EasyNoArgsException()
        }
        // The reset comes first, then the click handler and listener are attached. loadAd runs
        // last, so the listener is in place before any callback can fire.
        sasInterstitialManager.reset()
        sasInterstitialManager.setAdClickHandler(adClickHandler)
        try {
            adElement = suspendCoroutine { cont ->
                sasInterstitialManager.interstitialListener = object : EasySASInterstitialListener() {
                    override fun onInterstitialAdLoaded(interstitialManager: SASInterstitialManager, adElement: SASAdElement?) {
                        // Detaching before resuming keeps a later callback from resuming the same
                        // continuation a second time.
                        interstitialManager.interstitialListener = null
                        // READY resumes with the element. NOT_AVAILABLE or EXPIRED resumes with
                        // null, so the load returns normally with nothing to show.
                        when (interstitialManager.adStatus) {
                            SASAdStatus.READY -> {
                                cont.resume(adElement)
                                adLoadState.value = true
                            }
                            SASAdStatus.NOT_AVAILABLE, SASAdStatus.EXPIRED -> cont.resume(null)
                            else -> error("This state should not be possible here")
                        }
                    }

                    override fun onInterstitialAdFailedToLoad(interstitialManager: SASInterstitialManager, e: Exception?) {
                        interstitialManager.interstitialListener = null
                        // A non-null exception is rethrown from doLoad; a null one is treated like
                        // no fill.
                        e?.let {
                            cont.resumeWithException(it)
                        } ?: run {
                            cont.resume(null)
                        }
                    }
                }
                sasInterstitialManager.loadAd()
            }
        } catch (e: Exception) {
            // On a load error, the manager is closed before the caller sees the original
            // exception.
            sasInterstitialManager.close()
            throw e
        } finally {
            // This runs on every path, so no load listener stays attached after doLoad returns.
            sasInterstitialManager.interstitialListener = null
        }
    }

    /**
     * Returns null when no element is stored. Otherwise it returns a cold flow that attaches its
     * listener and calls show() only when collected.
     */
    override fun doShow(activity: ComponentActivity) = adElement?.let { adElement ->
        callbackFlow {
            sasInterstitialManager.interstitialListener = object : EasySASInterstitialListener() {
                private var timeoutJob: Job? = null

                override fun onInterstitialAdShown(interstitialManager: SASInterstitialManager) {
                    trySend(EasyInterstitialLoader.Event.Shown)
                    // Ends the flow once the ad's duration has elapsed
                    adElement.adDuration.takeIf { it >= 0 }?.let { adDuration ->
                        timeoutJob = launch {
                            delay(adDuration.toLong())
                            trySend(EasyInterstitialLoader.Event.Closed())
                            this@callbackFlow.close()
                        }
                    }
                }

                // Closes the manager only when it is the wrapper type, and cancels a pending timer
                // so it cannot send a second Closed.
                private fun close(interstitialManager: SASInterstitialManager) {
                    val manager = interstitialManager as? EasySASInterstitialManager
                    manager?.close()
                    timeoutJob?.cancel()
                }

                override fun onInterstitialAdClicked(interstitialManager: SASInterstitialManager) {
                    close(interstitialManager)
                    trySend(EasyInterstitialLoader.Event.Clicked)
                }

                override fun onInterstitialAdDismissed(interstitialManager: SASInterstitialManager) {
                    // This is true when no timer exists (null != true). It is false only once the
                    // timer has already sent Closed.
                    if (timeoutJob?.isCompleted != true) {
                        close(interstitialManager)
                        trySend(EasyInterstitialLoader.Event.Closed())
                    }
                }

                override fun onInterstitialAdFailedToShow(interstitialManager: SASInterstitialManager, e: Exception?) {
                    close(interstitialManager)
                    // Closed carries the show error, which may be null.
                    trySend(EasyInterstitialLoader.Event.Closed(e))
                }
            }

            // Called after the listener is set, so the Shown callback is not missed.
            sasInterstitialManager.show()

            // Suspends until the timer closes the flow or the collector cancels, then detaches the
            // show listener.
            awaitClose {
                sasInterstitialManager.interstitialListener = null
            }
        }
    }

    override fun onDestroy() {
        // Forwards destruction to the shared manager, which also builds it if it was never
        // accessed.
        sasInterstitialManager.onDestroy()
    }
}
