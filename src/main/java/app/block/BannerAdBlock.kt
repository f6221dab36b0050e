/*
 * Shows an ad-manager banner in a content block, starting the load from onPause only while the
 * block is on screen. bindItem stores the item's targeting map and makes the block visible.
 * onPause then builds banner args from the ad unit, the device-dependent sizes, that targeting and
 * the position ids, and starts loading in the container view. A load requested while off screen is
 * deferred through pendingLoad until onScreenEntered. onStop destroys the banner.
 */
package app.block

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.quabezo.R
import com.quabezo.models.api.common.JVBean
import com.quabezo.models.api.common.JVContentBean
import com.quabezo.util.premium.PremiumManager
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.mediation.models.EasyMediationArgs
import com.gardenor.core.ads.views.EasyBannerContainer
import ads.AdManager
import deeplink.Navigator

class BannerAdBlock(
    @param:StringRes private val adKey: Int, @param:StringRes vararg private val positionIds: Int
) : BaseBlock<JVContentBean>() {

    companion object {
        private const val LOG_TAG = "BannerBlock"
    }

    /**
     * Replaced on each bindItem. Only String and List values are sent as custom targeting, and any
     * other value type is skipped.
     */
    private var targeting: Map<String, Any> = emptyMap()

    // Set when a load is requested while the block is off screen
    private var pendingLoad = false

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup, position: Int): View {
        val view = inflater.inflate(R.layout.banner_container, parent, false)
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        val margin = activity.resources.getDimensionPixelOffset(R.dimen.spacing_16)
        lp.topMargin = margin
        lp.bottomMargin = margin
        view.layoutParams = lp
        return view
    }

    /**
     * Starts the banner load. Off screen it only sets pendingLoad and returns. The flag is set
     * before the container and premium checks, so those checks run again when the load is
     * replayed.
     */
    override fun onPause() {
        if (!isOnScreen) {
            pendingLoad = true
            return
        }

        val container = findBannerContainer() ?: return

        if (!PremiumManager.getInstance(activity).shouldShowAds()) return

        val adUnit = activity.getString(adKey)
        val adSizes = mutableListOf<AdSize>()

        // Phones request the smartphone banner sizes followed by the pave sizes, while tablets
        // request only the pave sizes.
        if (!activity.resources.getBoolean(R.bool.is_tablet)) {
            adSizes.addAll(EasyDfpArgs.defaultSmartphoneBannerAdSizes)
        }
        adSizes.addAll(EasyDfpArgs.defaultPaveAdSizes)

        val args = EasyDfpBannerArgs(activity, adUnit, AdManagerAdRequest.Builder(), *adSizes.toTypedArray()).withCriteo()

        for ((key, value) in targeting) {
            when (value) {
                is String -> args.addCustomTargeting(key, value)
                is List<*> -> @Suppress("UNCHECKED_CAST") args.addCustomTargeting(key, value as List<String>)
            }
        }

        AdManager.addAppVersionTargeting(args)
        // Each position id resource is resolved to its string, and all are sent as one list under
        // the position key. For example, two ids give a two-element list.
        args.addCustomTargeting("position", positionIds.map { activity.getString(it) })

        container.loadBanners(object : EasyBannerListener {
            override fun onBannerLoaded(bannerView: View) {
                Log.d(LOG_TAG, "Banner loaded")
            }

            override fun onNoBannerToLoad(view: View?) {
                Log.d(LOG_TAG, "No banner to load")
            }

            override fun onBannerClicked(bannerView: View) {
                Log.w(LOG_TAG, "Banner clicked")
            }

            override fun onBannerError(bannerView: View, e: Throwable?) {
                Log.w(LOG_TAG, "Banner error", e)
            }

            override fun onBannerEvent(bannerView: View, name: String, info: String) {
                // When parseDeeplink returns null, the elvis return leaves this callback without
                // navigating.
                Navigator.handleUri(activity, AdManager.parseDeeplink(name, info) ?: return, true, trackingName)
            }
        }, EasyMediationArgs(args))
    }

    override fun onScreenEntered() {
        super.onScreenEntered()
        // The flag is cleared before calling onPause, so the deferred load is replayed once per
        // pending request.
        if (pendingLoad) {
            pendingLoad = false
            onPause()
        }
    }

    override fun bindItem() {
        // An item that is not a JVBean, or that has no targeting map, resets targeting to empty so
        // an earlier item's values are not reused.
        targeting = (item as? JVBean)?.targetingMap ?: emptyMap()
        applyVisibility(View.VISIBLE)
    }

    override fun onStop() {
        // Destroys the container's banner, and nothing here reloads it. Only a later onPause while
        // on screen starts a new load.
        destroyBanner()
    }

    private fun findBannerContainer() = getView() as? EasyBannerContainer

    private fun destroyBanner() {
        findBannerContainer()?.onDestroy()
    }
}
