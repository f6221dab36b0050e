/*
 * Declares the contract a video player implements: playback control, loading a video by id,
 * seeking and reading position and duration, plus listener registration for playback, ad, error,
 * mute and fullscreen events. Callers drive playback through play, pause, stop and seekTo and
 * register callbacks with the add methods; every callback parameter is nullable.
 */
package com.gardenor.core.player

import androidx.lifecycle.LifecycleOwner
import com.gardenor.core.player.model.AdMetaData
import com.gardenor.core.player.model.AdSource
import com.gardenor.core.player.model.Error

interface PlayerInterface {
    fun play()
    fun pause()
    fun stop()
    val isPlaying: Boolean
    /**
     * Only id is required; title and the ad source default to null.
     */
    fun loadVideo(id: String, title: String? = null, source: AdSource? = null)
    fun seekTo(position: Double)

    // Timing API
    fun getPosition(): Double
    fun getDuration(): Double
    /**
     * The only registration method that also takes a LifecycleOwner.
     */
    fun addOnTimeListener(owner: LifecycleOwner, callback: ((position: Double, duration: Double) -> Unit)?)

    // Playback states
    fun addOnPlayListener(callback: (() -> Unit)?)
    fun addOnPauseListener(callback: (() -> Unit)?)
    fun addOnCompleteListener(callback: (() -> Unit)?)
    fun addOnReadyListener(callback: (() -> Unit)?)

    // Auto play and ads
    var isAutoPlay: Boolean
    fun addOnAdPlayListener(callback: (() -> Unit)?)
    fun addOnAdPauseListener(callback: (() -> Unit)?)
    fun addOnAdCompleteListener(callback: (() -> Unit)?)
    fun addOnAdMetaListener(callback: ((AdMetaData) -> Unit)?)
    fun addOnAdSkippedListener(callback: (() -> Unit)?)
    fun addOnAdErrorListener(callback: ((Error) -> Unit)?)

    // Errors
    fun addOnPlayErrorListener(callback: ((Error) -> Unit)?)

    // Audio
    var isMute: Boolean
    var volume: Float
    fun addOnMuteListener(callback: ((Boolean) -> Unit)?)

    // Controls
    var isFullscreen: Boolean
    fun addOnFullscreenListener(callback: ((Boolean) -> Unit)?)
    fun setControlsVisibility(visible: Boolean)

    fun destroy()
}
