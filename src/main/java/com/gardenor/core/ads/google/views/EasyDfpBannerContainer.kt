/*
 * A banner container that hosts one ad manager banner view and hands loading, closing,
 * configuration changes and teardown to EasyDfpBannerAdapter. loadBanners picks a DFP argument and
 * passes a listener that relays every callback to the caller. That listener also records in
 * didLoad whether a banner has loaded, so a later "no banner" callback closes the view only if
 * nothing loaded yet. onDestroy resets that flag and removes the banner view from the container.
 */
package com.gardenor.core.ads.google.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.core.ads.google.R
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.views.EasyBannerContainer

class EasyDfpBannerContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0

) : EasyBannerContainer(context, attrs, defStyleAttr) {

    /**
     * The view starts as GONE and is added as a child in init; nothing in this class sets it
     * visible.
     */
    private val bannerView = AdManagerAdView(context).apply {
        id = R.id.easy_dfp_banner
        visibility = View.GONE
    }

    /**
     * Set to true by the first successful load and reset only by onDestroy. It is not reset by a
     * new loadBanners call.
     */
    private var didLoad = false

    init {
        addView(bannerView)
    }

    override fun close() {
        EasyDfpBannerAdapter.closeBanner(bannerView)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        EasyDfpBannerAdapter.onConfigurationChanged(bannerView, newConfig)
    }

    /**
     * The banner view is removed as a child here and init does not run again, so the container
     * stays empty after this call.
     */
    override fun onDestroy() {
        didLoad = false
        EasyDfpBannerAdapter.onDestroy(bannerView)
        removeAllViews()
    }

    override fun loadBanners(bannerListener: EasyBannerListener?, vararg bannerArgs: EasyBannerArgs) {
        // Only the first EasyDfpBannerArgs is used, and any other arguments are ignored. If there
        // are no arguments, or none of the DFP type, the banner is closed and the caller is told
        // that there is nothing to load.
        val dfpArgs = bannerArgs.firstOrNull { it is EasyDfpBannerArgs }

        if (dfpArgs == null) {
            EasyDfpBannerAdapter.closeBanner(bannerView)
            bannerListener?.onNoBannerToLoad(bannerView)
            return
        }

        EasyDfpBannerAdapter.loadBanner(bannerView, dfpArgs as EasyDfpBannerArgs, object : EasyBannerListener {

            override fun onBannerClicked(bannerView: View) {
                bannerListener?.onBannerClicked(bannerView)
            }

            override fun onBannerError(bannerView: View, error: Throwable?) {
                bannerListener?.onBannerError(bannerView, error)
            }

            override fun onBannerEvent(bannerView: View, event: String, eventInfo: String) {
                bannerListener?.onBannerEvent(bannerView, event, eventInfo)
            }

            override fun onBannerLoaded(bannerView: View) {
                didLoad = true

                bannerListener?.onBannerLoaded(bannerView)
            }

            // If a first request finds no fill, didLoad is false and the view is closed. Once a
            // banner has loaded, the view is left as it is and the caller is only notified.
            override fun onNoBannerToLoad(bannerView: View?) {
                if (!didLoad) {
                    if (bannerView is AdManagerAdView) {
                        EasyDfpBannerAdapter.closeBanner(bannerView)
                    }
                }

                bannerListener?.onNoBannerToLoad(bannerView)
            }
        })
    }


    companion object {

        /**
         * Inflates with the RecyclerView as parent but not attached, so the root gets the
         * RecyclerView's layout params. The cast throws if the layout root is not an
         * EasyDfpBannerContainer.
         */
        @JvmStatic
        fun RecyclerView.createBannerContainer(inflater: LayoutInflater) = inflater.inflate(R.layout.easy_dfp_banner_container, this, false) as EasyDfpBannerContainer
    }

}
