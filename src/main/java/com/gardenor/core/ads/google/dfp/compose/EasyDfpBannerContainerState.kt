/*
 * Connects an Ad Manager banner view, created hidden and with a fixed id, to the generic container
 * state, and turns the adapter's listener callbacks into a flow of banner events. loadBanners uses
 * the first DFP argument set; without one it closes the banner and emits a single NoBanner event.
 * Otherwise each callback sends a matching event into a flow that stays open until its collector
 * cancels. A didLoad flag, set on the first load and cleared by destroy(), decides whether a later
 * no-banner callback closes the view.
 */
package com.gardenor.core.ads.google.dfp.compose

import android.content.Context
import android.view.View
import androidx.compose.runtime.Stable
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.core.ads.compose.EasyBannerContainerState
import com.gardenor.core.ads.google.R
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.util.BannerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf

@Stable
class EasyDfpBannerContainerState(
    context: Context,
    scope: CoroutineScope,
    isVertical: Boolean
) : EasyBannerContainerState<AdManagerAdView>(
    scope,
    AdManagerAdView(context)
        .apply {
            id = R.id.easy_dfp_banner
            visibility = View.GONE
        },
    isVertical
) {

    // The base close runs first, then the adapter closes the DFP view itself.
    override fun close() {
        super.close()
        EasyDfpBannerAdapter.closeBanner(bannerView)
    }

    override fun destroy(bannerView: AdManagerAdView) =
        EasyDfpBannerAdapter.onDestroy(bannerView)

    override fun loadBanners(
        bannerView: AdManagerAdView,
        vararg bannerArgs: EasyBannerArgs
    ): Flow<BannerEvent> {

        // Arguments of other types are ignored, and only the first DFP set counts: for (other, A,
        // B) the banner loads with A.
        val dfpBannerArgs = bannerArgs.filterIsInstance<EasyDfpBannerArgs>().firstOrNull()
            ?: run {
                EasyDfpBannerAdapter.closeBanner(bannerView)
                return flowOf(BannerEvent.NoBanner)
            }

        return callbackFlow {
            EasyDfpBannerAdapter.loadBanner(bannerView, dfpBannerArgs, object : EasyBannerListener {
                override fun onBannerLoaded(bannerView: View) {
                    didLoad = true
                    trySend(BannerEvent.Load(bannerView))
                }

                // The trailing let discards trySend's ChannelResult so the override returns Unit,
                // and a send that fails is dropped without notice.
                override fun onBannerClicked(bannerView: View) = trySend(BannerEvent.Click(bannerView)).let { }

                override fun onBannerError(bannerView: View, error: Throwable?) = trySend(BannerEvent.Error(bannerView, error)).let { }

                override fun onNoBannerToLoad(view: View?) {
                    // Once a banner has loaded, a later empty fill leaves the shown view open
                    // rather than closing it.
                    if (!didLoad && view is AdManagerAdView) {
                        EasyDfpBannerAdapter.closeBanner(view)
                    }
                    trySend(BannerEvent.NoBanner)
                }

                override fun onBannerEvent(bannerView: View, name: String, info: String) =
                    trySend(BannerEvent.Event(bannerView, name, info)).let { }
            })
            // Keeps the flow open so that clicks and events after the first load still reach the
            // collector, and nothing is torn down on cancel.
            awaitClose { }
        }
    }

    private var didLoad = false

    override fun destroy() {
        // Resetting the flag lets a reused container close its view again on a no-fill before its
        // next successful load.
        didLoad = false
        super.destroy()
    }
}
