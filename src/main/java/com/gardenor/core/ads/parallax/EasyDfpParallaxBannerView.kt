/*
 * A FrameLayout that holds one AdManagerAdView and, when the ad queue activates it, asks
 * EasyDfpBannerAdapter to load a banner described by args into that view. Adapter callbacks pass
 * through innerListener to the public listener. Errors and the no-banner case also notify the
 * queue's fail listener. Set args and listener before activate or load. destroy closes the banner,
 * drops both listeners and destroys the view.
 */
package com.gardenor.core.ads.parallax

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.core.ads.google.R
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.queue.EasyAdInQueue
import com.gardenor.core.ads.queue.EasyAdInQueueFailListener

class EasyDfpParallaxBannerView : FrameLayout, EasyAdInQueue {

    var args : EasyDfpBannerArgs? = null
    var listener : EasyBannerListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Built and added as the only child on first access, which is the first real load or destroy,
     * not construction.
     */
    private val bannerView by lazy {
        AdManagerAdView(context).also {
            addView(it)
        }
    }

    private val adapter by lazy { EasyDfpBannerAdapter }
    /**
     * Relays every adapter callback to listener, reading it at call time. Only the error and
     * no-banner callbacks also report failure to adInQueueFailListener.
     */
    private val innerListener = object: EasyBannerListener {
        override fun onBannerLoaded(bannerView: View) {
            listener?.onBannerLoaded(bannerView)
        }

        override fun onBannerEvent(bannerView: View, name: String, info: String) {
            listener?.onBannerEvent(bannerView, name, info)
        }

        override fun onBannerError(bannerView: View, error: Throwable?) {
            listener?.onBannerError(bannerView, error)
            adInQueueFailListener?.onFail()
        }

        override fun onBannerClicked(bannerView: View) {
            listener?.onBannerClicked(bannerView)
        }

        override fun onNoBannerToLoad(view: View?) {
            listener?.onNoBannerToLoad(view)
            adInQueueFailListener?.onFail()
        }
    }

    /**
     * For the queue, activation is simply a load attempt.
     */
    override fun activate() {
        load()
    }

    private var adInQueueFailListener: EasyAdInQueueFailListener? = null

    override fun getAdInQueueFailListener(): EasyAdInQueueFailListener? = adInQueueFailListener

    override fun setAdInQueueFailListener(listener: EasyAdInQueueFailListener?) {
        adInQueueFailListener = listener
    }

    override fun resume() {
    }

    override fun pause() {
    }

    /**
     * Closing through the adapter comes first. Clearing the listeners next means any later
     * callback reaches nobody, and the view is destroyed last.
     */
    override fun destroy() {
        adapter.closeBanner(bannerView)
        listener = null
        adInQueueFailListener = null
        bannerView.destroy()
    }

    /**
     * Both failure branches report a null view and notify the fail listener without creating
     * bannerView.
     */
    fun load() {
        // No parallax banner without args or on tablets
        if(args == null || resources.getBoolean(R.bool.easy_is_tablet)) {
            listener?.onNoBannerToLoad(null)
            adInQueueFailListener?.onFail()
        }
        else
            args?.let { args -> adapter.loadBanner(bannerView, args, innerListener)}
    }
}
