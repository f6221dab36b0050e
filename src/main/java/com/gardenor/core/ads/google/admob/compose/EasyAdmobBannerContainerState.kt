/*
 * A Compose state holder for an AdMob banner that builds a hidden smart-banner AdView and turns
 * each load request into a Flow of BannerEvent values for the base EasyBannerContainerState.
 * loadBanners uses the first EasyAdMobArgs among its arguments. If there is none, it closes the
 * banner and emits a single NoBanner. Otherwise it bridges the adapter's listener callbacks into a
 * callbackFlow that stays open until the flow's collector is cancelled.
 */
package com.gardenor.core.ads.google.admob.compose

import android.content.Context
import android.view.View
import androidx.compose.runtime.Stable
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.core.ads.compose.EasyBannerContainerState
import com.gardenor.core.ads.google.R
import com.gardenor.core.ads.google.admob.adapters.EasyAdMobBannerAdapter
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter
import com.gardenor.core.ads.interfaces.EasyBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.util.BannerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf

@Stable
class EasyAdmobBannerContainerState internal constructor(
    context: Context,
    scope: CoroutineScope,
    isVertical: Boolean,
) : EasyBannerContainerState<AdView>(
    scope = scope,
    bannerView = AdView(context).apply {
        // Initial values.
        id = com.gardenor.core.ads.google.R.id.easy_admob_banner
        setAdSize(AdSize.SMART_BANNER)
        visibility = View.GONE
    },
    isVertical = isVertical,
) {
    // This flag is set by the first successful load and cleared only by destroy(), so it carries
    // across loadBanners calls; after one success, a later no-banner no longer closes an
    // AdManagerAdView.
    private var didLoad: Boolean = false

    override fun loadBanners(
        bannerView: AdView,
        vararg bannerArgs: EasyBannerArgs,
    ): Flow<BannerEvent> {
        val args = bannerArgs.filterIsInstance<EasyAdMobArgs>().firstOrNull()
            ?: run {
                EasyAdMobBannerAdapter.INSTANCE.closeBanner(bannerView)
                return flowOf(BannerEvent.NoBanner)
            }
        return callbackFlow {
            EasyAdMobBannerAdapter.INSTANCE.loadBanner(bannerView, args, object : EasyBannerListener {
                override fun onBannerLoaded(bannerView: View) {
                    didLoad = true
                    // trySend does not suspend, so an event the channel cannot accept is dropped
                    // and the ad callback is never blocked.
                    trySend(BannerEvent.Load(bannerView))
                }

                override fun onNoBannerToLoad(bannerView: View?) {
                    // The view is closed only when nothing has loaded yet and it is an
                    // AdManagerAdView, while NoBanner is sent in every case.
                    if (!didLoad && bannerView is AdManagerAdView) {
                        EasyDfpBannerAdapter.closeBanner(bannerView)
                    }
                    trySend(BannerEvent.NoBanner)
                }

                override fun onBannerClicked(bannerView: View) {
                    trySend(BannerEvent.Click(bannerView))
                }

                override fun onBannerEvent(bannerView: View, name: String, info: String) {
                    trySend(BannerEvent.Event(bannerView, name, info))
                }

                override fun onBannerError(bannerView: View, exception: Throwable?) {
                    trySend(BannerEvent.Error(bannerView, exception))
                }
            })
            // This keeps the flow open after loadBanner returns, so later clicks, events and
            // errors can still be sent until the collector cancels.
            awaitClose()
        }
    }

    override fun close() {
        super.close()
        EasyAdMobBannerAdapter.INSTANCE.closeBanner(bannerView)
    }

    // This is the per-view destroy override, and it passes the view to the adapter's onDestroy.
    override fun destroy(bannerView: AdView) {
        EasyAdMobBannerAdapter.INSTANCE.onDestroy(bannerView)
    }

    override fun destroy() {
        // didLoad is reset so that a reused state treats its next successful load as the first
        // one.
        didLoad = false
        super.destroy()
    }
}
