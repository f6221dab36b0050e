/*
 * A FrameLayout that loads a Smart banner as one item of an ad queue. The queue calls activate,
 * which runs load. load reports that there is no banner and signals the queue's fail listener when
 * args are missing or the tablet flag is set. Otherwise it hands the lazily created banner view,
 * the args and innerListener to the adapter. innerListener relays each event to listener and also
 * calls the fail listener on an error or an empty result, so the queue can move on. resume and
 * pause do nothing.
 */
package com.gardenor.core.ads.parallax

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.queue.EasyAdInQueue
import com.gardenor.core.ads.queue.EasyAdInQueueFailListener
import com.gardenor.core.ads.smart.R
import com.gardenor.core.ads.smart.adapters.EasySmartBannerAdapter
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler
import com.gardenor.core.ads.smart.models.EasySmartArgs
import com.gardenor.core.ads.smart.views.EasySASBannerView

class EasyParallaxBannerView : FrameLayout, EasyAdInQueue {
    companion object {
        const val FORMAT_ID = 60286
    }

    var listener: EasyBannerListener? = null
    var args: EasySmartArgs? = null
    /**
     * Setting this also pushes the handler to the adapter, and the first set creates the adapter.
     */
    var adClickHandler: EasySASAdClickHandler<EasySASBannerView>? = null
        set(value) {
            field = value
            adapter.setAdClickHandler(value)
        }

    private var adInQueueFailListener: EasyAdInQueueFailListener? = null

    override fun getAdInQueueFailListener(): EasyAdInQueueFailListener? = adInQueueFailListener

    override fun setAdInQueueFailListener(listener: EasyAdInQueueFailListener?) {
        adInQueueFailListener = listener
    }

    /**
     * On first access the view is created and added as a child, so it is attached only once load
     * or destroy touches it.
     */
    private val bannerView by lazy {
        EasySASBannerView(context).also { addView(it) }
    }

    private val adapter by lazy {
        EasySmartBannerAdapter(context)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    override fun activate() {
        load()
    }

    override fun resume() {
    }

    override fun pause() {
    }

    /**
     * Both listeners are cleared before the banner is destroyed, so callbacks fired afterwards are
     * passed on to no one.
     */
    override fun destroy() {
        listener = null
        adInQueueFailListener = null
        bannerView.onDestroy()
    }

    fun load() {
        // No parallax banner without args or on tablets
        if (args == null || resources.getBoolean(R.bool.easy_is_tablet)) {
            // Null is passed because no banner view took part.
            listener?.onNoBannerToLoad(null)
            adInQueueFailListener?.onFail()
        }
        else {
            // let takes a non-null copy of the mutable args for the adapter call.
            args?.let {
                adapter.loadBanner(bannerView, it, innerListener)
            }
        }
    }

    /**
     * One instance is reused across loads, and it reads listener and adInQueueFailListener at
     * callback time, so changes made after load still apply.
     */
    private val innerListener by lazy {
        object : EasyBannerListener {
            override fun onBannerClicked(bannerView: View) {
                listener?.onBannerClicked(bannerView)
            }

            override fun onBannerError(bannerView: View, error: Throwable?) {
                listener?.onBannerError(bannerView, error)
                adInQueueFailListener?.onFail()
            }

            override fun onBannerLoaded(bannerView: View) {
                listener?.onBannerLoaded(bannerView)
            }

            override fun onNoBannerToLoad(bannerView: View?) {
                listener?.onNoBannerToLoad(bannerView)
                adInQueueFailListener?.onFail()
            }

            override fun onBannerEvent(bannerView: View, eventName: String, data: String) {
                listener?.onBannerEvent(bannerView, eventName, data)
            }
        }
    }
}
