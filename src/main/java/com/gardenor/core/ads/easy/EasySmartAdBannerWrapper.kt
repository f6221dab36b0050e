/*
 * Wraps a mediation banner container and drives it from the base wrapper type. getArgs turns a
 * banner config's smart, admob and dfp entries into mediation args. load makes the container
 * visible, then starts loadBanners with a listener that logs each outcome, forwards it to the
 * wrapper's listener and hides the container again on an error or when there is no banner. close
 * and onDestroy simply delegate to the container.
 */
package com.gardenor.core.ads.easy

import android.content.Context
import android.util.Log
import android.view.View

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.mediation.models.EasyMediationArgs
import com.gardenor.core.ads.mediation.views.EasyMediationBannerContainer
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler
import com.gardenor.core.ads.smart.views.EasySASBannerView

class EasySmartAdBannerWrapper(context: Context) : EasyAdBannerWrapper<EasyMediationArgs, EasyMediationBannerContainer>(context) {
    /**
     * The container gets three children in this order: a Smart banner view, an AdMob view fixed at
     * the standard banner size, and an Ad Manager view.
     */
    override val adView = EasyMediationBannerContainer(context).apply {
        addView(EasySASBannerView(context))
        addView(AdView(context).apply {
            setAdSize(AdSize.BANNER)
        })
        addView(AdManagerAdView(context))
    }

    override fun close() {
        adView.close()
    }

    override fun onDestroy() {
        adView.onDestroy()
    }

    /**
     * The handler goes straight to the container and is not kept by the wrapper.
     */
    fun setAdClickHandler(value: EasySASAdClickHandler<EasySASBannerView>) {
        adView.setAdClickHandler(value)
    }

    override fun getArgs(config: EasyAdBanner.Config) =
        EasyMediationArgs(config.smart, config.admob, config.dfp)

    override fun load(args: EasyMediationArgs) {
        // Made visible before each load so that a container hidden by an earlier failed or empty
        // load can show again.
        adView.visibility = View.VISIBLE
        adView.loadBanners(object : EasyBannerListener {
            override fun onBannerClicked(bannerView: View) {
                Log.i(EasyAdManager.LOG_TAG, "Banner clicked")
                // When no listener is set, the event is only logged.
                this@EasySmartAdBannerWrapper.listener?.onBannerClicked(bannerView)
            }

            override fun onBannerError(bannerView: View, error: Throwable?) {
                Log.e(EasyAdManager.LOG_TAG, "Ad failed to load.", error)
                this@EasySmartAdBannerWrapper.listener?.onBannerError(bannerView, error)
                // Hidden only after the outer listener has been told, so it sees the event while
                // the container is still visible.
                adView.visibility = View.GONE
            }

            override fun onBannerLoaded(bannerView: View) {
                Log.i(EasyAdManager.LOG_TAG, "Successful ad loading.")
                this@EasySmartAdBannerWrapper.listener?.onBannerLoaded(bannerView)
            }

            override fun onNoBannerToLoad(bannerView: View?) {
                Log.i(EasyAdManager.LOG_TAG, "No banner to load.")
                this@EasySmartAdBannerWrapper.listener?.onNoBannerToLoad(bannerView)
                adView.visibility = View.GONE
            }
        }, args)
    }
}
