/*
 * Loads Google Ad Manager native ads, and optionally banner views, with one AdLoader per request,
 * and routes the results to that request's callbacks through a random UUID. Each load registers
 * its listener in listeners and its click listener in clickListenersById, and the first load or
 * failure callback removes the listener entry. When a native ad arrives, its click listener is
 * also keyed by the ad, so destroyAd can drop both entries. Banner-capable requests complete the
 * request on the adapter's own coroutine scope before loading on the main thread, and onDestroy
 * clears every map and cancels that scope.
 */
package com.gardenor.core.ads.google.dfp.adapters

import android.content.Context
import android.util.Log
import androidx.collection.ArrayMap
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.common.collect.HashBiMap
import com.google.common.collect.HashMultimap
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.core.ads.easy.nativead.EasyNativeAdClickListener
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener
import com.gardenor.core.ads.google.cleanup
import com.gardenor.core.ads.google.dfp.exceptions.EasyDfpException
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs
import com.gardenor.util.thread.postInMainThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.addendum.PbFindSizeError
import java.util.UUID
import kotlin.coroutines.CoroutineContext

class EasyDfpNativeAdAdapter(context: Context) : EasyNativeAdAdapter<NativeAd, EasyDfpNativeArgs>(
    EasyDfpNativeArgs::class.java, NativeAd::class.java
), CoroutineScope {
    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the others, and onDestroy
     * cancels the whole scope.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default

    private val appContext = context.applicationContext
    /**
     * Values may be null when a caller passes no listener, and each entry lives only until that
     * request's first load or failure callback.
     */
    private val listeners = ArrayMap<UUID, EasyNativeAdListener<NativeAd>?>()
    private val clickListenersByAd = HashMultimap.create<NativeAd, EasyNativeAdClickListener>()
    /**
     * forcePut moves a click listener that is reused by a later request to the new id, so the
     * earlier request's clicks stop reaching it.
     */
    private val clickListenersById = HashBiMap.create<UUID, EasyNativeAdClickListener>()

    override fun destroy(ad: Any?) {
        when (ad) {
            is AdManagerAdView -> ad.cleanup()
            else -> super.destroy(ad)
        }
    }

    override fun handlesAd(ad: Any?) = ad is NativeAd || ad is AdManagerAdView

    override fun onDestroy() {
        listeners.clear()
        clickListenersById.clear()
        clickListenersByAd.clear()
        cancel()
    }

    override fun destroyAd(ad: NativeAd) {
        // removeAll returns this ad's click listeners, and deleting them from the inverse view's
        // keys also removes their id entries.
        clickListenersById.inverse().keys -= clickListenersByAd.removeAll(ad)
        ad.destroy()
    }

    override fun loadNativeAd(
        adArgs: EasyDfpNativeArgs,
        listener: EasyNativeAdListener<NativeAd>?,
        clickListener: EasyNativeAdClickListener?,
    ) {
        val id = UUID.randomUUID()
        listeners[id] = listener

        if (clickListener != null) {
            clickListenersById.forcePut(id, clickListener)
        }

        val adLoader = createAdLoader(adArgs, id, clickListener, listener)

        // Fluid sizes and sizes with non-negative dimensions only
        val bannerAdSizes = adArgs.bannerAdSizes?.asSequence().orEmpty()
            .filter { it.isFluid || it.width >= 0 && it.height >= 0 }

        // Banners are requested only when at least one fluid or non-negative size remains and the
        // args ask for banners; otherwise the args' builder is used directly.
        if (bannerAdSizes.any() && adArgs.requestBanners()) {
            launch {
                EasyAdRequestAdapter.completeRequest(adArgs).build().also {
                    // The request is completed on the Default dispatcher, and loadAd is then
                    // called on the main thread.
                    withContext(Dispatchers.Main.immediate) {
                        adLoader.loadAd(it)
                    }
                }
            }
        } else {
            adLoader.loadAd(adArgs.adRequestBuilder.build())
        }
    }

    private fun createAdLoader(
        adArgs: EasyDfpNativeArgs,
        id: UUID,
        clickListener: EasyNativeAdClickListener?,
        listener: EasyNativeAdListener<NativeAd>?,
    ) = AdLoader.Builder(appContext, adArgs.adUnitId).withAdListener(object : AdListener() {
        override fun onAdClicked() {
            clickListenersById[id]?.onClicked()
        }

        override fun onAdClosed() {
            clickListenersById[id]?.onClosed()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // A no-fill error reaches only onNoNativeToLoad, while any other error is reported as
            // a failure first and then as onNoNativeToLoad.
            if (adError.code != AdRequest.ERROR_CODE_NO_FILL) {
                listeners[id]?.onNativeAdFailed("DFP", EasyDfpException(adError))
            }
            listeners[id]?.onNoNativeToLoad()
            listeners -= id
            clickListenersById -= id
        }
    }).withNativeAdOptions(adArgs.nativeAdOptions).forNativeAd { ad ->
        listeners[id]?.onNativeAdLoaded(ad)
        // The click listener stays under the id, so onAdClicked keeps working after load, and it
        // is also stored under the ad so destroyAd can release it.
        listeners -= id
        clickListener?.let { clickListenersByAd.put(ad, it) }
    }.apply {
        val bannerSizes = adArgs.bannerAdSizes

        // The banner path is registered only when banners are requested and the size array is
        // non-null, and it is passed the unfiltered array.
        if (adArgs.requestBanners() && bannerSizes != null) {
            forAdManagerAdView(
                OnAdManagerAdViewLoadedListener { bannerView ->
                    if (adArgs.prebidAdapter == null) {
                        with(EasyDfpBannerAdapter) { bannerView.adaptDirectBannerWidth(adArgs) }
                    } else {
                        AdViewUtils.findPrebidCreativeSize(
                            bannerView, object : AdViewUtils.PbFindSizeListener {
                                override fun success(width: Int, height: Int) {
                                    with(EasyDfpBannerAdapter) { bannerView.addAdSizes(AdSize(width, height), adArgs
                                    ) }
                                }

                                override fun failure(error: PbFindSizeError) {
                                    Log.d("PrebidMobile", "error $error")
                                    with(EasyDfpBannerAdapter) { bannerView.adaptDirectBannerWidth(adArgs) }
                                }
                            })
                    }
                    listeners[id]?.onBannerAdLoaded(bannerView)
                    listeners -= id

                    // An app event listener that is already present is kept, and the new one uses
                    // the captured listener, so events still arrive after the id entry is removed.
                    if (bannerView.appEventListener == null) {
                        bannerView.appEventListener = AppEventListener { name, info ->
                            postInMainThread {
                                listener?.onAppEventReceived(
                                    name, info
                                )
                            }
                        }
                    }
                },
                *bannerSizes
            )
        }
    }.build()
}
