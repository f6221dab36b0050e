/*
 * Loads Ad Manager native ads, and optionally banner views, through `AdLoader`. Each call gets a
 * random UUID, and that load's callbacks find their listeners through it. `loadNativeAd` first
 * registers the listeners and configures the builder. It then builds the request on the Default
 * dispatcher and starts the load on the main thread. Load listeners are dropped after the first
 * loaded or failed callback. Click listeners stay under their id and are also tied to the loaded
 * ad, so `destroyAd` can remove them. `onDestroy` clears all maps and cancels the scope.
 */
package com.gardenor.core.ads.google.dfp.nativead

import android.content.Context
import android.util.Log

import androidx.collection.ArrayMap

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.common.collect.HashBiMap
import com.google.common.collect.HashMultimap
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.core.ads.easy.nativead.EasyNativeAdClickListener
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener
import com.gardenor.core.ads.google.cleanup
import com.gardenor.core.ads.google.dfp.adapters.EasyAdRequestAdapter
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter
import com.gardenor.core.ads.google.dfp.exceptions.EasyDfpException
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs
import com.gardenor.util.thread.postInMainThread

import java.util.UUID

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.addendum.PbFindSizeError

class EasyDfpNativeAdAdapter(private val context: Context) :
    EasyNativeAdAdapter<NativeAd, EasyDfpArgs>(EasyDfpArgs::class.java, NativeAd::class.java),
    CoroutineScope {

    /**
     * `SupervisorJob` stops one failing request-building coroutine from cancelling the others.
     * Default keeps `completeRequest` off the main thread.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default

    /**
     * Holds one entry per pending load, keyed by its id. The entry is removed on the first loaded
     * or failed callback.
     */
    private val listeners = ArrayMap<UUID, EasyNativeAdListener<NativeAd>?>()
    /**
     * Maps each loaded ad to its click listeners. It is filled in `forNativeAd` and emptied per ad
     * by `destroyAd`.
     */
    private val clickListenersByAd = HashMultimap.create<NativeAd, EasyNativeAdClickListener>()
    /**
     * The bimap allows each click listener under only one id at a time; reusing it for a second id
     * moves it to that id.
     */
    private val clickListenersById = HashBiMap.create<UUID, EasyNativeAdClickListener>()

    override fun handlesAd(ad: Any?) = ad is NativeAd || ad is AdManagerAdView

    /**
     * Banner views are released through `cleanup`; every other object goes to the base class.
     */
    override fun destroy(adOrView: Any?) {
        when (adOrView) {
            is AdManagerAdView -> adOrView.cleanup()
            else -> super.destroy(adOrView)
        }
    }

    /**
     * After `cancel()` the scope's job is finished, so coroutines launched by later `loadNativeAd`
     * calls do not run.
     */
    override fun onDestroy() {
        listeners.clear()
        clickListenersById.clear()
        clickListenersByAd.clear()
        cancel()
    }

    override fun destroyAd(ad: NativeAd) {
        // `removeAll(ad)` returns the click listeners linked to the ad. Removing them from the
        // inverse view's keys deletes their id entries. For example, if ad A has listener L under
        // id X, X is gone afterwards and A's clicks reach no one.
        clickListenersById.inverse().keys.removeAll(clickListenersByAd.removeAll(ad))
        ad.destroy()
    }

    override fun loadNativeAd(
        adArgs: EasyDfpArgs,
        listener: EasyNativeAdListener<NativeAd>?,
        clickListener: EasyNativeAdClickListener?
    ) {
        // A fresh id keeps concurrent loads on this shared adapter apart.
        val id = UUID.randomUUID()
        listeners[id] = listener
        if (clickListener != null) {
            // `forcePut` drops any older id already holding this listener, so only the newest load
            // reports clicks to it.
            clickListenersById.forcePut(id, clickListener)
        }

        val builder = AdLoader.Builder(context, adArgs.adUnitId)

        builder.forNativeAd { ad ->
            listeners[id]?.onNativeAdLoaded(ad)
            listeners.remove(id)

            if (clickListener != null) {
                clickListenersByAd.put(ad, clickListener)
            }
        }

        // Banners are requested only for native args that ask for them and carry sizes.
        if (adArgs is EasyDfpNativeArgs && adArgs.requestBanners() && adArgs.bannerAdSizes != null) {
            val adSizes = adArgs.bannerAdSizes
            builder.forAdManagerAdView(
                { view: AdManagerAdView ->
                    if (adArgs.prebidAdapter == null) {
                        with(EasyDfpBannerAdapter) { view.adaptDirectBannerWidth(adArgs) }
                    } else {
                        AdViewUtils.findPrebidCreativeSize(view, object : AdViewUtils.PbFindSizeListener {
                            override fun success(width: Int, height: Int) {
                                with(EasyDfpBannerAdapter) { view.addAdSizes(AdSize(width, height), adArgs) }
                            }

                            override fun failure(adSizeError: PbFindSizeError) {
                                Log.d("PrebidMobile", "error $adSizeError")
                                with(EasyDfpBannerAdapter) { view.adaptDirectBannerWidth(adArgs) }
                            }
                        })
                    }
                    // The load listener is notified here whatever the prebid lookup's outcome.
                    listeners[id]?.onBannerAdLoaded(view)
                    listeners.remove(id)

                    // An existing app event listener is kept. Events are posted to the main thread
                    // and go to the captured listener rather than the map, so they still arrive
                    // after the map entry is removed.
                    if (view.appEventListener == null) {
                        view.appEventListener = AppEventListener { name: String, info: String ->
                            postInMainThread { listener?.onAppEventReceived(name, info) }
                        }
                    }
                }, *adSizes
            )
        }

        // Click and close callbacks look up the id when they fire, so removals by `destroyAd` or a
        // failure silence them.
        builder.withAdListener(object : AdListener() {
            override fun onAdClicked() {
                clickListenersById[id]?.onClicked()
            }

            override fun onAdClosed() {
                clickListenersById[id]?.onClosed()
            }

            // A failure drops both the load listener and the click listener for this id.
            override fun onAdFailedToLoad(error: LoadAdError) {
                listeners[id]?.onNativeAdFailed("Dfp", EasyDfpException(error))
                listeners.remove(id)
                clickListenersById.remove(id)
            }
        })

        val adLoader = builder.build()
        launch {
            // The cast throws if `completeRequest` returns anything other than an
            // `AdManagerAdRequest.Builder`.
            val request = (EasyAdRequestAdapter.completeRequest(adArgs) as AdManagerAdRequest.Builder).build()
            // `Main.immediate` runs the load without re-dispatching when already on the main
            // thread.
            withContext(Dispatchers.Main.immediate) { loadNativeAd(adLoader, request) }
        }
    }

    /**
     * Performs the actual load. The overload above always calls it on the main thread.
     */
    fun loadNativeAd(adLoader: AdLoader, publisherAdRequest: AdManagerAdRequest) {
        adLoader.loadAd(publisherAdRequest)
    }
}
