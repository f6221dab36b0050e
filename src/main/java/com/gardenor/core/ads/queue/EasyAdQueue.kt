package com.gardenor.core.ads.queue

import java.util.LinkedList

/**
 * Class that make possible to stack Ads and load the first one.
 * If it fail to load the 2nd will be launch and so on.
 *
 *  According to the number of EasyAdInQueue active the destroy or pause should be handle separately
 */
internal class EasyAdQueue(val ads: List<EasyAdInQueue>) {

    constructor(vararg ads: EasyAdInQueue) : this(ads.toList())

    private val adListener: EasyAdInQueueFailListener = object : EasyAdInQueueFailListener {
        override fun onFail() {
            nextAd()
        }
    }

    private val adsQueue: LinkedList<EasyAdInQueue> = LinkedList()
    private var allAdsFailed = false
    private var currentAd: EasyAdInQueue? = null
    var listener: EasyAdInQueueFailListener? = null

    /**
     * Activates ads one at a time in list order. Each failure calls back here, so when the queue
     * is empty, all ads have failed and listener is told once.
     */
    private fun nextAd() {
        val ad = adsQueue.poll()
        if (ad == null) {
            allAdsFailed = true
            listener?.onFail()
            return
        } else {
            // The fail listener is set before activate, so a failure reported during activate
            // still moves the queue on.
            ad.setAdInQueueFailListener(adListener)
            currentAd = ad
            ad.activate()
        }
    }

    fun destroy() {
        listener = null
        // Destroys every ad, not just currentAd, because earlier ones may have been activated
        // before failing.
        ads.forEach { ad ->
            ad.destroy()
        }
    }

    fun pause() {
        currentAd?.pause()
    }

    fun resume() {
        currentAd?.resume()
    }

    fun start() {
        // Clearing first lets start be called again to restart from the first ad.
        adsQueue.clear()
        ads.forEach { ad ->
            adsQueue.add(ad)
        }
        nextAd()
    }
}
