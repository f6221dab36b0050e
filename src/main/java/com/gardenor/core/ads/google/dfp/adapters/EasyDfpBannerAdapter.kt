/*
 * Loads Google Ad Manager banners into an AdManagerAdView for the shared banner adapter, and
 * resizes and tears them down. loadBanner reuses the given view, or swaps in a new one when the
 * unit id differs. It then attaches a listener that forwards clicks, failures, app events and
 * loads to the EasyBannerListener on the main thread. Finally it launches a coroutine that sets
 * sizes, builds the request off the main thread and calls loadAd on Main. The pending Job lives in
 * a view tag, so a later load or onDestroy can cancel it.
 */
package com.gardenor.core.ads.google.dfp.adapters

import android.util.Log
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener
import com.gardenor.core.ads.google.EmptyAdListener
import com.gardenor.core.ads.google.cleanup
import com.gardenor.core.ads.google.hasUnitId
import com.gardenor.core.ads.google.R
import com.gardenor.core.ads.google.dfp.exceptions.EasyDfpException
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs
import com.gardenor.core.ads.interfaces.EasyBannerAdapter
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.util.thread.postInMainThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.addendum.PbFindSizeError
import kotlin.coroutines.CoroutineContext

object EasyDfpBannerAdapter : EasyBannerAdapter<AdManagerAdView, EasyDfpBannerArgs>(
    AdManagerAdView::class.java,
    EasyDfpBannerArgs::class.java,
), CoroutineScope {

    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the scope and every later
     * launch; Default runs request building off the main thread.
     */
    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Default

    // Shrinks the banner proportionally when it is wider than the available width
    @JvmStatic
    fun AdManagerAdView.adaptDirectBannerWidth(adArgs: EasyDfpArgs?) {
        val adaptativeWidth = getAdaptativeWidth(this)
        val adSize = adSize ?: return
        if (adaptativeWidth > 0 && adSize.width > adaptativeWidth) {
            // Keeps the aspect ratio, e.g. a 728x90 banner with 320 dp available gives 320 / (728
            // / 90) = 39.56, truncated to a 320x39 size.
            val height = (adaptativeWidth / (adSize.width.toFloat() / adSize.height)).toInt()
            addAdSizes(AdSize(adaptativeWidth, height), adArgs)
        }
    }

    @JvmStatic
    fun AdManagerAdView.addAdSizes(adSize: AdSize, adArgs: EasyDfpArgs?) {
        // The new size goes first and the sizes from the args follow it; args of any other type
        // contribute no extra sizes.
        val previousSizes = when (adArgs) {
            is EasyDfpBannerArgs -> adArgs.adSizes.toTypedArray()
            is EasyDfpNativeArgs -> adArgs.bannerAdSizes
            else -> emptyArray()
        }
        setAdSizes(adSize, *previousSizes)
    }

    // Width in dp, falling back to the screen width when the view is not measured yet
    @JvmStatic
    private fun getAdaptativeWidth(bannerView: AdManagerAdView): Int {
        val displayMetrics = bannerView.context.resources.displayMetrics
        // A width of 0 means the view has not been laid out yet.
        val currentWidthPixels = bannerView.width.takeIf { it != 0 } ?: displayMetrics.widthPixels
        // Converts pixels to dp, e.g. 1080 px at density 2.625 gives 411 dp.
        return (currentWidthPixels / displayMetrics.density).toInt()
    }

    override fun closeBanner(bannerView: AdManagerAdView?) {
        super.closeBanner(bannerView)
        if (bannerView != null) {
            // Swapping in the empty listener and clearing the event listener stops callbacks from
            // a closed banner reaching the previous listener.
            bannerView.adListener = EmptyAdListener
            bannerView.appEventListener = null
            val parent = bannerView.parent
            val parentView = parent as? ViewGroup
            val indexView = parentView?.indexOfChild(bannerView) ?: -1
            // The view is removed and re-added at the same index, so it keeps its position among
            // its siblings.
            if (indexView >= 0) {
                parentView?.removeViewAt(indexView)
                parentView?.addView(bannerView, indexView)
            }
        }
    }

    override fun loadBanner(
        bannerView: AdManagerAdView,
        adArgs: EasyDfpBannerArgs,
        listener: EasyBannerListener?,
    ) {
        var adView: AdManagerAdView = bannerView
        when {
            // A view without a unit id simply takes the one from the args. A different id gets a
            // fresh view that inherits the old view's layout params and position, and the old view
            // is removed from the parent.
            !adView.hasUnitId() -> adView.adUnitId = adArgs.adUnitId
            adView.adUnitId != adArgs.adUnitId -> {
                val newBannerView = AdManagerAdView(adView.context)
                newBannerView.adUnitId = adArgs.adUnitId
                newBannerView.layoutParams = adView.layoutParams
                (adView.parent as? ViewGroup)?.let { parentView ->
                    parentView.addView(newBannerView, parentView.indexOfChild(adView))
                }
                (adView.parent as? ViewGroup)?.removeView(adView)
                adView = newBannerView
            }
        }
        // Every callback below captures adView after any swap, so the listener reports the view
        // actually loading.
        adView.adListener = object : AdListener() {
            override fun onAdOpened() {
                postInMainThread {
                    listener?.onBannerClicked(adView)
                }
            }

            override fun onAdFailedToLoad(loadError: LoadAdError) {
                postInMainThread {
                    adView.isVisible = false
                    // No-fill is not reported as an error, but onNoBannerToLoad fires for every
                    // failure and the view is hidden.
                    if (loadError.code != AdRequest.ERROR_CODE_NO_FILL) {
                        listener?.onBannerError(adView, EasyDfpException(loadError))
                    }
                    listener?.onNoBannerToLoad(adView)
                }
            }

            override fun onAdLoaded() {
                val adInnerView = adView
                // The app event listener is attached only once an ad has loaded, and events are
                // relayed on the main thread.
                adInnerView.appEventListener = AppEventListener { name, data ->
                    postInMainThread {
                        listener?.onBannerEvent(adInnerView, name, data)
                    }
                }
                // Without a Prebid adapter, the loaded banner is only shrunk to fit the available
                // width.
                if (adArgs.prebidAdapter == null) {
                    adView.adaptDirectBannerWidth(adArgs)
                    postInMainThread {
                        listener?.onBannerLoaded(adView)
                    }
                } else {
                    // With Prebid, the creative's real size is looked up. Failure falls back to
                    // width adaptation, and success puts the found pixel size first among the ad
                    // sizes.
                    AdViewUtils.findPrebidCreativeSize(
                        adInnerView,
                        object : AdViewUtils.PbFindSizeListener {
                            override fun failure(error: PbFindSizeError) {
                                Log.d("PrebidMobile", "error: $error")
                                adInnerView.adaptDirectBannerWidth(adArgs)
                                postInMainThread {
                                    listener?.onBannerLoaded(adInnerView)
                                }
                            }

                            override fun success(
                                resizedWidthInPixels: Int,
                                resizedHeightInPixels: Int,
                            ) {
                                adInnerView.addAdSizes(
                                    AdSize(resizedWidthInPixels, resizedHeightInPixels),
                                    adArgs,
                                )
                                postInMainThread {
                                    listener?.onBannerLoaded(adInnerView)
                                }
                            }
                        }
                    )
                }
            }
        }

        // Cancel any pending request for this view before starting a new one
        val jobTag = R.id.banner_request_adapter_job
        (bannerView.getTag(jobTag) as? Job)?.cancel()
        // The job is stored on the view being loaded, so the next loadBanner or onDestroy can
        // cancel it.
        adView.setTag(
            jobTag,
            launch {
                // Sizes must be set on the main thread before loadAd; the request itself is built
                // on the Default dispatcher in between.
                withContext(Dispatchers.Main.immediate) {
                    adView.setAdSizes(*adArgs.adSizes.toTypedArray())
                }
                val adRequest = EasyAdRequestAdapter.completeRequest(adArgs).build()
                withContext(Dispatchers.Main.immediate) {
                    // The view is made visible again because an earlier failure may have hidden
                    // it.
                    adView.isVisible = true
                    adView.loadAd(adRequest)
                }
            }
        )
    }

    /**
     * Cleans up the view, then cancels any pending request and clears the tag so the view no
     * longer holds the job.
     */
    override fun onDestroy(bannerView: AdManagerAdView?) {
        bannerView?.let { it.cleanup() }
        val jobTag = R.id.banner_request_adapter_job
        (bannerView?.getTag(jobTag) as? Job)?.cancel()
        bannerView?.setTag(jobTag, null)
    }
}
