/*
 * A FrameLayout banner view that hands configuration, loading, closing and destruction to a
 * wrapper for the ad server named in EasyAdManager.APP_AD_SERVER at construction. Setting config
 * pushes it into the wrapper, and load() then requests an ad with the config the wrapper last
 * received.
 */
package com.gardenor.core.ads.easy

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener

open class EasyAdBanner : FrameLayout {
    private val bannerWrapper: EasyDfpBannerWrapper

    var config: Config? = null
        set(value) {
            field = value
            value?.let { bannerWrapper.configure(it) }
        }

    constructor(context: Context) : super(context) {
        // The wrapper's ad view is added as a child here, so changing APP_AD_SERVER after
        // construction does not affect this banner.
        bannerWrapper = when (EasyAdManager.APP_AD_SERVER) {
            AdServer.DFP -> EasyDfpBannerWrapper(context).also { addView(it.adView) }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        bannerWrapper = when (EasyAdManager.APP_AD_SERVER) {
            AdServer.DFP -> EasyDfpBannerWrapper(context).also { addView(it.adView) }
        }
    }

    open fun close() = bannerWrapper.close()

    fun load(config: Config? = null) {
        if (config != null) this.config = config
        bannerWrapper.load()
    }

    open fun onDestroy() = bannerWrapper.onDestroy()

    class Config(val dfp: EasyDfpBannerArgs? = null, val admob: EasyAdMobArgs? = null, val listener: EasyBannerListener? = null)
}
