/*
 * Base for native ad slots that show a loaded ad inside a given FrameLayout. configure must run
 * first to set the config, format and view provider factory. load then asks the subclass's adapter
 * for an ad using the config's args and forwards every callback to the config's listener. A loaded
 * ad is wrapped through the subclass and its view is bound into the container. destroy marks the
 * slot so that ads arriving later are not shown.
 */
package com.gardenor.core.ads.easy.nativead

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.gardenor.core.ads.easy.EasyAdManager
import com.gardenor.core.ads.easy.R
import com.gardenor.core.crash.EasyCrash

abstract class EasyAbstractNativeAd<Args : Any, AdType, Adapter : EasyNativeAdAdapter<AdType, Args>, Config : EasyAbstractNativeAdConfig<out Args, AdType>>(
    protected val context: Context,
    protected val container: FrameLayout
) {
    /**
     * The current wrapped ad; destroy and hit act on it, and setupAd replaces it.
     */
    private var wrapper: EasyNativeAdWrapper<AdType, *>? = null
    protected abstract val adapter: Adapter

    protected var config: Config? = null
    protected var format: EasyNativeAdFormat? = null
    protected var adViewProviderFactory = EasyNativeAdViewProviderFactory()
    protected var isDestroyed = false

    fun configure(configs: EasyNativeAd.Configs) {
        config = getConfig(configs)
        format = configs.format
        adViewProviderFactory = configs.adViewProviderFactory
    }

    protected abstract fun getConfig(configs: EasyNativeAd.Configs): Config?

    fun destroy() {
        wrapper?.destroy()
        isDestroyed = true
    }

    fun hit() {
        wrapper?.hit()
    }

    fun load() {
        val config = this.config
        // Without a prior configure there are no args to load with, so the call only logs a
        // warning.
        if (config == null) {
            Log.w(EasyAdManager.LOG_TAG, "No ad config found.")
            return
        }

        adapter.loadNativeAd(
            adArgs = config.args,
            listener = object : EasyNativeAdListener<AdType> {
                override fun onAppEventReceived(name: String, info: String) {
                    config.listener?.onAppEventReceived(name, info)
                }

                override fun onBannerAdLoaded(bannerAd: View) {
                    config.listener?.onBannerAdLoaded(bannerAd)
                }

                override fun onNativeAdFailed(reason: String?, exception: Exception?) {
                    config.listener?.onNativeAdFailed(reason, exception)
                }

                override fun onNativeAdLoaded(ad: AdType?) {
                    config.listener?.onNativeAdLoaded(ad)
                    // The listener hears about every load, but the ad is placed only if it is
                    // non-null and destroy has not been called.
                    if (ad != null && !isDestroyed) {
                        setAd(ad)
                    }
                }

                override fun onNoNativeToLoad() {
                    config.listener?.onNoNativeToLoad()
                }
            }
        )
    }

    protected abstract fun wrapAd(ad: AdType, format: EasyNativeAdFormat): EasyNativeAdWrapper<AdType, *>?

    fun setAd(ad: AdType) {
        // Without a format from configure, the ad is dropped silently.
        val format = this.format ?: return
        setupAd(wrapAd(ad, format))
    }

    protected fun setupAd(wrapper: EasyNativeAdWrapper<AdType, *>?) {
        this.wrapper = wrapper
        // The container is cleared even when wrapAd returns null, so a null wrapper leaves the
        // slot empty.
        container.removeAllViews()
        this.wrapper?.let { wrapperAd ->
            try {
                val nativeAdView = wrapperAd.bindAdView()
                container.addView(nativeAdView, layoutParams)
            } catch (t: Throwable) {
                EasyCrash.logException("EasyNativeAd", "Could not bind the native ad.", t)
            }
        }
    }

    /**
     * Built once, on the first bind, from the factory in place at that time; a later configure
     * with a different autoMargin does not change it. With autoMargin, the top margin comes from
     * its own dimension, and the left, right and bottom margins all use the padding dimension.
     */
    private val layoutParams: FrameLayout.LayoutParams by lazy {
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).also { params ->
            if (adViewProviderFactory.autoMargin) {
                params.topMargin = context.resources.getDimensionPixelSize(R.dimen.easy_native_ad_margin_top)
                val padding = context.resources.getDimensionPixelSize(R.dimen.easy_native_ad_padding)
                params.bottomMargin = padding
                params.leftMargin = padding
                params.rightMargin = padding
            }
        }
    }

    abstract fun setTarget(target: String?)
}
