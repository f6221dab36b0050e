/*
 * Declares the callbacks a player host can receive, grouped as main player state, video playback,
 * pre-roll ads, post-roll ads and picture-in-picture mode. Each post-roll callback carries an
 * integer rollPosition, and the quality and mode-change-intent callbacks return a Boolean to their
 * caller.
 */
package com.gardenor.core.player

import com.gardenor.core.player.model.Error
import com.gardenor.core.player.model.QualitySource
import com.gardenor.core.player.model.Video

// Player events listener
interface PlayerEventsListener {

    /* Main callbacks */

    fun onPlayerReady()

    fun onFullscreenChanged(isFullscreen: Boolean)

    fun onMuteChanged(isMuted: Boolean)

    fun onSetupError(error: Error)

    /* Events video callbacks */

    fun onVideoPlay()

    fun onVideoPause()

    fun onVideoProgress(position: Double, duration: Double)

    fun onVideoNext(video: Video)

    /**
     * Receives the list of qualities together with the index of the currently selected one.
     */
    fun onQualityButtonClick(qualities: List<QualitySource>, selectedQualityIndex: Int): Boolean

    fun onQualityChanged(quality: QualitySource): Boolean

    fun onPlayerBarClose()

    fun onVideoSuggestionClick(video: Video)

    fun onVideoComplete()

    fun onVideoError(error: Error)

    /* Events Pre-roll callbacks */

    fun onPreRollSkip()

    fun onPreRollStart()

    fun onPreRollComplete()

    fun onPreRollPause()

    fun onPreRollError(error: Error)

    /* Events Post-roll callbacks */

    fun onPostRollPreviewShow(rollPosition: Int)

    fun onPostRollStart(rollPosition: Int)

    fun onPostRollComplete(rollPosition: Int)

    fun onPostRollPause(rollPosition: Int)

    /**
     * Carries both the roll position and the error describing the failure.
     */
    fun onPostRollError(rollPosition: Int, error: Error)

    fun onPostRollClick(rollPosition: Int)

    fun onPostRollClose(rollPosition: Int)

    /* Picture in picture callbacks */

    fun onPlayerModeChanged(mode: String)

    /**
     * Unlike onPlayerModeChanged, returns a Boolean that the caller receives.
     */
    fun onPlayerModeChangeIntent(mode: String): Boolean

    fun onPipCloseClick()


}
