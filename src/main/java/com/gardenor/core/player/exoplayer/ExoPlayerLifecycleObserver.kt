/*
 * Drives the ExoPlayer view, interface and full-screen handler from the host lifecycle. The player
 * is prepared on create, resumed with the view on resume and paused on pause. On destroy it is
 * released, and the observer then unregisters itself.
 */
package com.gardenor.core.player.exoplayer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.gardenor.core.player.ExoPlayerInterface
import com.gardenor.core.player.base.ExoPlayerFullScreenHandler

class ExoPlayerLifecycleObserver(
    private val playerView: StyledPlayerView,
    private val playerInterface: ExoPlayerInterface,
    private val fullScreenHandler: ExoPlayerFullScreenHandler
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        playerInterface.preparePlayer()
    }

    override fun onResume(owner: LifecycleOwner) {
        playerView.onResume()
        fullScreenHandler.onCustomResume(true)
    }

    override fun onPause(owner: LifecycleOwner) {
        playerView.onPause()
        fullScreenHandler.onPause()
        // Playback is paused whenever the host leaves the resumed state, not only when it stops.
        playerInterface.pause()
    }

    override fun onStop(owner: LifecycleOwner) {
        // Only the view is paused again here; the interface was already paused in onPause.
        playerView.onPause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        fullScreenHandler.onDestroy()
        playerInterface.releasePlayer()
        // The observer unregisters after the release, so it gets no further events for a player it
        // has already released.
        owner.lifecycle.removeObserver(this)
    }
}
