/*
 * Wraps a Google Ad Manager banner view. load applies the sizes and ad unit from the DFP args and
 * sends a request, which a prebid adapter may complete first. The view's ad listener turns SDK
 * callbacks into banner listener events. On a successful load, a prebid-backed banner first looks
 * up its creative size and adds it to the view, while a direct banner or a failed lookup has its
 * width adapted instead; failures hide the view until the next load.
 */
package com.gardenor.core.ads.easy

import android.content.Context
import android.util.Log
import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.core.ads.google.admob.exceptions.EasyAdMobException
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs

import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.addendum.PbFindSizeError

internal class EasyDfpBannerWrapper(context: Context) : EasyAdBannerWrapper<EasyDfpBannerArgs, AdManagerAdView>(context) {

    /**
     * Makes sure the ad unit id is assigned only on the first load, so later loads keep that id
     * even if their args carry another one.
     */
    private var adUnitSet = false
    override val adView = AdManagerAdView(context).apply {
        adListener = object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                // Hidden on failure so an empty banner takes no space; load makes it visible again
                // before the next request.
                visibility = View.GONE
                val errorCode = error.code
                Log.e(EasyAdManager.LOG_TAG, "Ad failed to load. " + errorText(errorCode))
                listener?.onBannerError(this@apply, EasyAdMobException(error))
            }

            override fun onAdLoaded() {
                Log.i(EasyAdManager.LOG_TAG, "Successful ad loading.")
                // With a prebid adapter, the creative size is resolved before reporting the load
                if (args?.prebidAdapter != null) {
                    AdViewUtils.findPrebidCreativeSize(this@apply, object : AdViewUtils.PbFindSizeListener {
                        override fun success(width: Int, height: Int) {
                            with(EasyDfpBannerAdapter) { this@apply.addAdSizes(AdSize(width, height), args) }
                            listener?.onBannerLoaded(this@apply)
                        }

                        // A failed size lookup still reports a load, after the same width
                        // adaptation that banners without a prebid adapter get.
                        override fun failure(error: PbFindSizeError) {
                            Log.d("PrebidMobile", "error: $error")
                            with(EasyDfpBannerAdapter) { this@apply.adaptDirectBannerWidth(args) }
                            listener?.onBannerLoaded(this@apply)
                        }
                    })
                } else {
                    with(EasyDfpBannerAdapter) { this@apply.adaptDirectBannerWidth(args) }
                    listener?.onBannerLoaded(this@apply)
                }
            }

            override fun onAdOpened() {
                Log.i(EasyAdManager.LOG_TAG, "Banner clicked")
                listener?.onBannerClicked(this@apply)
            }
        }
    }

    /**
     * Maps the four named AdRequest codes to their constant names for the log; any other code is
     * logged as its raw number.
     */
    private fun errorText(error: Int): String {
        return when (error) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> "ERROR_CODE_INTERNAL_ERROR"
            AdRequest.ERROR_CODE_INVALID_REQUEST -> "ERROR_CODE_INVALID_REQUEST"
            AdRequest.ERROR_CODE_NETWORK_ERROR -> "ERROR_CODE_NETWORK_ERROR"
            AdRequest.ERROR_CODE_NO_FILL -> "ERROR_CODE_NO_FILL"
            else -> "Unknown error code: $error"
        }
    }

    override fun getArgs(config: EasyAdBanner.Config) = config.dfp

    override fun load(args: EasyDfpBannerArgs) {
        adView.visibility = View.VISIBLE
        // An empty size list leaves whatever sizes the view already has.
        if (args.adSizes.isNotEmpty()) {
            val adSizes = args.adSizes.toTypedArray()
            adView.setAdSizes(*adSizes)
        }
        if (!adUnitSet) {
            adView.adUnitId = args.adUnitId
            adUnitSet = true
        }
        val builder = args.adRequestBuilder
        val adapter = args.prebidAdapter
        if (adapter == null) {
            adView.loadAd(builder.build())
        } else {
            // With a prebid adapter the request is sent only when the adapter passes the completed
            // builder to this callback; if the callback never runs, no ad is requested.
            adapter.completeRequest(builder, args) { adRequest ->
                adView.loadAd(adRequest.build())
            }
        }
    }
}
