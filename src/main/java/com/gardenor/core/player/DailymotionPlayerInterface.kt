/*
 * Wraps a Dailymotion PlayerWebView behind PlayerInterface. Each add...Listener method stores its
 * callback in a field or in playerEventsMap under an event name, then attaches one shared event
 * listener that dispatches incoming PlayerEvents by name. Some events change state before
 * dispatch: video and ad starts set hasStartedPlaying, which controls whether mute callbacks fire,
 * and ad_end becomes either an ad-complete or an ad-skip callback depending on the last ad time.
 * Playback and property calls go straight to the current view. stop() replaces that view with one
 * from the subclass's recreatePlayerView and carries the listener and stored callbacks over to it.
 */
package com.gardenor.core.player

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.dailymotion.android.player.sdk.PlayerWebView
import com.gardenor.core.player.model.AdMetaData
import com.gardenor.core.player.model.AdSource
import com.gardenor.core.player.model.Error
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import com.dailymotion.android.player.sdk.events.AdTimeUpdateEvent
import com.dailymotion.android.player.sdk.events.PlayerEvent
import com.dailymotion.android.player.sdk.events.VolumeChangeEvent

/**
 * Subclasses supply only recreatePlayerView; every other member forwards to or listens on the
 * wrapped view.
 */
abstract class DailymotionPlayerInterface(
    playerView: PlayerWebView,
) : PlayerInterface {
    companion object {
        private const val EVENT_AD_SKIP = "ad_skip"
    }

    /**
     * Only stop() reassigns this, so callers holding the old reference see a released view after a
     * stop.
     */
    var playerView: PlayerWebView = playerView
        private set

    private var fullscreenEvent: ((Boolean) -> Unit)? = null
    private var timeEvent: ((position: Double, duration: Double) -> Unit)? = null
    private var errorEvent: ((error: Error) -> Unit)? = null
    private var muteEvent: ((isMute: Boolean) -> Unit)? = null
    /**
     * Every assignment, even of the same value, pushes the state to the view's fullscreen button;
     * the fullscreen callback is not invoked from here.
     */
    override var isFullscreen: Boolean by Delegates.observable(false) { _, _, newValue ->
        playerView.setFullscreenButton(newValue)
    }

    /**
     * Set by ad_start or video_start, cleared by video_end, loadVideo and stop; volumechange
     * events reach the mute callback only while it is true.
     */
    private var hasStartedPlaying = false

    /**
     * Last ad time parsed from ad_timeupdate; a time string that does not parse as a number leaves
     * the previous value in place.
     */
    private var currentAdTime: Double? = null

    /**
     * Holds one callback per event name, so registering again under the same name replaces the
     * earlier callback, and a null listener keeps the key but invokes nothing.
     */
    private val playerEventsMap = mutableMapOf<String, (() -> Unit)?>()
    /**
     * Built once on first use and reused for every view, so callbacks registered before stop()
     * keep working afterward.
     */
    private val playerEventsListener: PlayerWebView.EventListener by lazy { object : PlayerWebView.EventListener {
        override fun onEventReceived(event: PlayerEvent) {
            when (event.name) {
                "timeupdate" -> {
                    timeEvent?.invoke(getPosition(), getDuration())
                }
                "volumechange" -> {
                    if (hasStartedPlaying) muteEvent?.invoke((event as VolumeChangeEvent).muted)
                }
                "fullscreen_toggle_requested" -> {
                    // Only flips the local flag and the button; the fullscreen callback fires
                    // later, when notifyFullscreenChanged arrives.
                    isFullscreen = !isFullscreen
                }
                "notifyFullscreenChanged" -> {
                    fullscreenEvent?.invoke(isFullscreen)
                }
                "error" -> {
                    errorEvent?.invoke(Error.fromDailymotionPayload(event.payload))
                }
                "ad_timeupdate" -> { (event as? AdTimeUpdateEvent)?.time?.let { it.toDoubleOrNull()?.let { time -> currentAdTime = time } } }
                "ad_end" -> {
                    checkAdSkipOrEnd()
                }
                "ad_start", "video_start" -> {
                    hasStartedPlaying = true
                    playerEventsMap[event.name]?.invoke()
                }
                "video_end" -> {
                    hasStartedPlaying = false
                    playerEventsMap[event.name]?.invoke()
                }
                else -> playerEventsMap[event.name]?.invoke()
            }
        }
    }}

    /**
     * Rounds both the last ad time and the view's duration, for example 14.6 and 15.2 both become
     * 15, so ad_end fires, while 4.2 becomes 4 and ad_skip fires. With no ad time recorded it
     * compares 0.
     */
    private fun checkAdSkipOrEnd() {
        val adTimeRounded = currentAdTime?.roundToInt() ?: 0

        if (adTimeRounded >= getDuration().roundToInt()) {
            playerEventsMap["ad_end"]?.invoke()
        } else {
            playerEventsMap[EVENT_AD_SKIP]?.invoke()
        }
    }

    private fun setupEventListenerIfNeeded() {
        playerView.setEventListener(playerEventsListener)
    }

    /**
     * Calls the view only when the value actually changes, so repeated assignments of the same
     * value send nothing.
     */
    override var isMute: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            if (newValue) {
                playerView.mute()
            } else {
                playerView.unmute()
            }
        }
    }

    override fun addOnAdCompleteListener(listener: (() -> Unit)?) {
        playerEventsMap["ad_end"] = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnAdErrorListener(listener: ((error: Error) -> Unit)?) {
        // No custom event support
    }

    override fun addOnAdMetaListener(listener: ((adMetaData: AdMetaData) -> Unit)?) {
        // No custom event support
    }

    override fun addOnAdPauseListener(listener: (() -> Unit)?) {
        playerEventsMap["ad_pause"] = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnAdPlayListener(listener: (() -> Unit)?) {
        playerEventsMap["ad_play"] = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnAdSkippedListener(listener: (() -> Unit)?) {
        playerEventsMap[EVENT_AD_SKIP] = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnCompleteListener(listener: (() -> Unit)?) {
        playerEventsMap["video_end"] = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnFullscreenListener(listener: ((isFullscreen: Boolean) -> Unit)?) {
        fullscreenEvent = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnMuteListener(listener: ((isMute: Boolean) -> Unit)?) {
        muteEvent = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnPauseListener(listener: (() -> Unit)?) {
        playerEventsMap["pause"] = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnPlayErrorListener(listener: ((error: Error) -> Unit)?) {
        errorEvent = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnPlayListener(listener: (() -> Unit)?) {
        playerEventsMap["play"] = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnReadyListener(listener: (() -> Unit)?) {
        playerEventsMap["apiready"] = listener
        setupEventListenerIfNeeded()
    }

    override fun addOnTimeListener(
        lifecycleOwner: LifecycleOwner,
        listener: ((position: Double, duration: Double) -> Unit)?
    ) {
        timeEvent = listener
        setupEventListenerIfNeeded()
    }

    override fun destroy() {
        playerView.release()
    }

    override fun getDuration(): Double = playerView.getDuration()

    /**
     * Divides the view's reported position by 1000 before returning it, and timeupdate passes this
     * value to the time callback.
     */
    override fun getPosition(): Double = playerView.getPosition() / 1000

    override var volume: Float
        get() = playerView.getVolume()
        set(value) {
            playerView.setVolume(value)
        }

    override var isAutoPlay: Boolean
        get() = playerView.getPlayWhenReady()
        set(value) {
            playerView.setPlayWhenReady(value)
        }

    override val isPlaying: Boolean
        get() = !playerView.getVideoPaused()

    /**
     * Clears hasStartedPlaying so volume changes are ignored until the new video or its ad starts;
     * a null adsParams sends premium.
     */
    override fun loadVideo(url: String, adsParams: String?, source: AdSource?) {
        hasStartedPlaying = false
        playerView.load(mapOf("video" to url, "ads_params" to (adsParams ?: "premium"), "syndication" to "YOUR_SYNDICATION_ID"))
    }

    override fun pause() {
        playerView.pause()
    }

    override fun play() {
        playerView.play()
    }

    override fun seekTo(position: Double) {
        playerView.seek(position)
    }

    override fun setControlsVisibility(visible: Boolean) {
        playerView.showControls(visible)
    }

    protected abstract fun recreatePlayerView(original: PlayerWebView, container: ViewGroup?): PlayerWebView

    @Synchronized
    override fun stop() {
        // Without a ViewGroup parent the view is still recreated and the old one released, but the
        // new view is not attached anywhere.
        val parent = playerView.parent as? ViewGroup

        val newPlayerView = recreatePlayerView(playerView, parent)
        newPlayerView.layoutParams = playerView.layoutParams

        parent?.apply {
            // The index is read before removal so the new view takes the same position among its
            // siblings.
            val index = indexOfChild(playerView)
            removeView(playerView)
            addView(newPlayerView, index)
        }

        // The old view is released only after the swap, then the shared listener is attached to
        // the new view.
        playerView.release()
        playerView = newPlayerView
        hasStartedPlaying = false
        setupEventListenerIfNeeded()
    }
}
