package com.gardenor.core.ads.melsadex

import android.content.Context
import android.view.ViewGroup
import com.gardenor.core.ads.queue.EasyAdInQueue
import com.gardenor.core.ads.queue.EasyAdInQueueFailListener
import tv.melsadex.sdk.publisher.MelsadexAdListener
import tv.melsadex.sdk.publisher.ContainerType
import tv.melsadex.sdk.publisher.MelsadexAdView
import tv.melsadex.utils.MelsadexError

/**
 * It will create a Melsadex view (container is needed) and add it to the view you want.
 * @param context The context of the application/activity
 * @param container a view where to add the Melsadex container
 * @param id The Melsadex placement ID
 */
class EasyMelsadexInReadDelegate(
    context: Context,
    container: ViewGroup,
    id: String
) : EasyAdInQueue {

    /**
     * Set by EasyAdQueue so a failed load advances the queue. It stays null when this delegate is
     * used on its own.
     */
    private var adInQueueFailListener: EasyAdInQueueFailListener? = null
    private val melsadexAd: MelsadexAdView?
    var listener: EasyMelsadexAdListener? = null

    /**
     * Only load success and load failure are forwarded. Every other callback does nothing.
     */
    private val melsadexAdListener = object : MelsadexAdListener {

        override fun melsadexAdDidClean() {
        }

        override fun melsadexAdDidClickBrowserClose() {
        }

        override fun melsadexAdDidCollapse() {
        }

        override fun melsadexAdDidDismissFullscreen() {
        }

        override fun melsadexAdDidExpand() {
        }

        override fun melsadexAdDidFailLoading(error: MelsadexError?) {
            // The caller's listener hears of the failure first. The queue is told afterwards and
            // may activate the next ad at once.
            listener?.onFail(error)
            adInQueueFailListener?.onFail()
        }

        override fun melsadexAdDidLoad() {
            listener?.onSuccess()
        }

        override fun melsadexAdDidMute() {
        }

        override fun melsadexAdDidOpenInternalBrowser() {
        }

        override fun melsadexAdDidPause() {
        }

        override fun melsadexAdDidResume() {
        }

        override fun melsadexAdDidStart() {
        }

        override fun melsadexAdDidStop() {
        }

        override fun melsadexAdDidTakeOverFullScreen() {
        }

        override fun melsadexAdDidUnmute() {
        }

        override fun melsadexAdNoSlotAvailable() {
        }

        fun melsadexAdSkipButtonDidShow() {
        }

        override fun melsadexAdSkipButtonTapped() {
        }

        override fun melsadexAdWillCollapse() {
        }

        override fun melsadexAdWillDismissFullscreen() {
        }

        override fun melsadexAdWillExpand() {
        }

        override fun melsadexAdWillLoad() {
        }

        fun melsadexAdWillStart() {
        }

        override fun melsadexAdWillStop() {
        }

        override fun melsadexAdWillTakerOverFullScreen() {
        }
    }

    init {
        // Built once, with the container, placement id and listener. Every later call goes through
        // melsadexAd.
        melsadexAd = MelsadexAdView.Builder(context, id)
            .setContainer(container)
            .setContainerType(ContainerType.inRead)
            .setListener(melsadexAdListener)
            .build()
    }

    override fun activate() {
        // Activation by the queue is just a load, so the same load guard applies.
        load()
    }

    override fun destroy() {
        // Does nothing when melsadexAd is null.
        melsadexAd?.let {
            it.pause()
            it.releaseAd()
        }
    }

    override fun getAdInQueueFailListener(): EasyAdInQueueFailListener? {
        return adInQueueFailListener
    }

    /**
     * Hide Melsadex container programmatically
     */
    fun hide() {
        melsadexAd?.onRequestHideContainer()
    }

    /**
     * Load the ad unless it is already loaded
     */
    fun load() {
        melsadexAd?.let {
            // reset and load run only while isAdLoaded() returns false, so repeated load or activate
            // calls do not repeat them.
            if (it.isAdLoaded().not()) {
                it.reset()
                it.load()
            }
        }
    }

    /**
     * Pause the ad
     */
    override fun pause() {
        melsadexAd?.pause()
    }

    /**
     * Resume the ad
     */
    override fun resume() {
        melsadexAd?.play()
    }

    override fun setAdInQueueFailListener(adInQueueFailListener: EasyAdInQueueFailListener?) {
        this.adInQueueFailListener = adInQueueFailListener
    }
}
