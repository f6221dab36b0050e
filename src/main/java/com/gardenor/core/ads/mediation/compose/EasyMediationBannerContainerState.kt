/*
 * Builds a FrameLayout of stacked banner views, one per enabled network and one per custom
 * definition, and pairs each view with the adapter that handles it. loadBanners assigns each
 * banner argument to a view and then tries the views in child order as a waterfall: when an
 * adapter reports nothing to show, that view is closed and the next child is tried. When a load
 * succeeds, the previously shown view is closed and becomes replaced. Results reach the caller as
 * BannerEvent values through a channelFlow, and clicks and custom events are forwarded only from
 * the view shown last.
 */
package com.gardenor.core.ads.mediation.compose

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.compose.runtime.Stable
import androidx.core.view.children
import androidx.core.view.get
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.core.ads.compose.EasyBannerContainerState
import com.gardenor.core.ads.compose.EasyBannerWrapper
import com.gardenor.core.ads.google.admob.adapters.EasyAdMobBannerAdapter
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter
import com.gardenor.core.ads.interfaces.EasyBannerAdapter
import com.gardenor.core.ads.interfaces.EasyBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.mediation.R
import com.gardenor.core.ads.mediation.models.EasyMediationArgs
import com.gardenor.core.ads.util.BannerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

@Stable
open class EasyMediationBannerContainerState(
  context: Context,
  scope: CoroutineScope,
  isVertical: Boolean,
  withAdmob: Boolean,
  withDfp: Boolean,
  vararg adapterDefinitions: EasyBannerAdapterDefinition
) : EasyBannerContainerState<FrameLayout>(
  scope,
  createBannerGroup(context, isVertical, withAdmob, withDfp, adapterDefinitions),
  isVertical
) {
  private companion object {
    const val TAG = "MediationBanner"

    private fun createBannerGroup(
      context: Context,
      isVertical: Boolean,
      withAdmob: Boolean,
      withDfp: Boolean,
      adapterDefinitions: Array<out EasyBannerAdapterDefinition>
    ): FrameLayout {
      // Child order sets the waterfall priority: AdMob first, then DFP, then the custom
      // definitions in the order given. Every view starts GONE.
      val group = FrameLayout(context)
      if (withAdmob) {
        val view = AdView(context)
        view.id = R.id.easy_admob_banner
        view.visibility = View.GONE
        view.setAdSize(AdSize.SMART_BANNER)
        EasyBannerWrapper.applyOrientation(view, isVertical)
        group.addView(view)
      }
      if (withDfp) {
        val view = AdManagerAdView(context)
        view.id = R.id.easy_dfp_banner
        view.visibility = View.GONE
        EasyBannerWrapper.applyOrientation(view, isVertical)
        group.addView(view)
      }
      adapterDefinitions.forEach {
        val view = it.createBannerView(context)
        EasyBannerWrapper.applyOrientation(view, isVertical)
        group.addView(view)
      }
      return group
    }
  }

  /**
   * Holds only views that some adapter claims. Unclaimed children stay in the layout but are
   * skipped during loading.
   */
  protected val adapters: MutableMap<View, EasyBannerAdapter<*, *>>
  /**
   * The view whose adapter last reported a successful load. It gates clicks and custom events and
   * decides when a no-banner report ends the waterfall.
   */
  protected var lastLoadedView: View? = null

  init {
    // A set, so an adapter added twice that compares equal is kept only once.
    val adapters = mutableSetOf<EasyBannerAdapter<*, *>>()
    if (withAdmob) adapters.add(EasyAdMobBannerAdapter.INSTANCE)
    if (withDfp) adapters.add(EasyDfpBannerAdapter)
    adapterDefinitions.forEach {
      adapters.add(it.createAdapter(context))
    }
    // Map each child view of the banner container to the first adapter handling it
    this.adapters = bannerView?.children.orEmpty().mapNotNull {
      adapters.firstOrNull { adapter -> adapter.handlesBanner(it) }?.let { adapter -> it to adapter }
    }.toMap().toMutableMap()
  }

  @Suppress("UNCHECKED_CAST")
  override fun close() {
    // Each adapter's banner is closed after the base close runs.
    super.close()
    adapters.forEach {
      (it.value as EasyBannerAdapter<View, EasyBannerArgs>).closeBanner(it.key)
    }
  }

  @Suppress("UNCHECKED_CAST")
  override fun destroy(bannerView: FrameLayout) {
    // Each adapter is torn down for its view before the map and the layout are emptied, so nothing
    // can be loaded again afterwards.
    adapters.forEach {
      (it.value as EasyBannerAdapter<View, EasyBannerArgs>).onDestroy(it.key)
    }
    adapters.clear()
    bannerView.removeAllViews()
  }

  override fun loadBanners(bannerView: FrameLayout, vararg bannerArgs: EasyBannerArgs): Flow<BannerEvent> {
    // A single EasyMediationArgs is expanded into its own argument list. Any other input is used
    // as given. Null entries are dropped, and each argument goes to the first view whose adapter
    // accepts it. If two arguments reach the same view, toMap keeps the later one.
    val args = (if (bannerArgs.size == 1 && bannerArgs.first() is EasyMediationArgs) {
      (bannerArgs.first() as EasyMediationArgs).bannerArgs().asSequence()
    } else {
      bannerArgs.asSequence()
    }).filterNotNull().mapNotNull { banner ->
      adapters.entries.firstOrNull {
        it.value.handlesArgs(banner)
      }?.let {
        it.key to banner
      }
    }.toMap()

    return channelFlow {
      loadBanners(bannerView, 0, args)
      // awaitClose keeps the flow open so that adapter callbacks arriving later can still send
      // events. The flow ends only when the collector cancels.
      awaitClose()
    }
  }

  @Suppress("UNCHECKED_CAST")
  protected open fun ProducerScope<BannerEvent>.loadBanners(
    container: FrameLayout,
    index: Int,
    args: Map<View, EasyBannerArgs>?
  ) {
    // Running past the last child ends the waterfall with NoBanner. For example, with two
    // children, index 2 stops here.
    if (index >= container.childCount || args == null) {
      trySend(BannerEvent.NoBanner)
      return
    }
    val view = container[index]
    val arg = args[view]
    val adapter = adapters[view] as? EasyBannerAdapter<View, EasyBannerArgs>
    // A view with no adapter or no argument is closed, if it has an adapter, and the next child is
    // tried right away.
    if (adapter == null || arg == null) {
      adapter?.closeBanner(view)
      loadBanners(container, index + 1, args)
    } else {
      adapter.loadBanner(view, arg, object : EasyBannerListener {
        override fun onBannerClicked(bannerView: View) {
          if (lastLoadedView == bannerView) {
            trySend(BannerEvent.Click(bannerView))
          }
        }

        // Errors are forwarded from any view and do not advance the waterfall.
        override fun onBannerError(bannerView: View, e: Throwable?) {
          Log.w(TAG, e)
          trySend(BannerEvent.Error(bannerView, e))
        }

        override fun onBannerEvent(bannerView: View, name: String, info: String) {
          if (lastLoadedView == bannerView) {
            trySend(BannerEvent.Event(bannerView, name, info))
          }
        }

        override fun onBannerLoaded(bannerView: View) {
          // The previously shown view is closed, and lastLoadedView is updated before Load is
          // sent, so listeners see the new view as current.
          lastLoadedView?.let {
            if (it != bannerView) {
              // Close the previously loaded banner view
              (adapters[it] as? EasyBannerAdapter<View, EasyBannerArgs>)?.closeBanner(it)
            }
          }
          lastLoadedView = bannerView
          trySend(BannerEvent.Load(bannerView))
        }

        override fun onNoBannerToLoad(view: View?) {
          // An empty result from the view already shown stops the waterfall. A null view while
          // nothing has loaded yet also matches here. Any other view is closed and the next child
          // is tried.
          if (view == lastLoadedView) {
            trySend(BannerEvent.NoBanner)
          } else {
            view?.let {
              adapter.closeBanner(it)
            }
            loadBanners(container, index + 1, args)
          }
        }
      })
    }
  }

  override fun destroy() {
    // The shown view is forgotten before the base teardown runs.
    lastLoadedView = null
    super.destroy()
  }
}
