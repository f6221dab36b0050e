/*
 * Hosts an ExoPlayer player: setupPlayer inflates a StyledPlayerView and wraps it in an
 * ExoPlayerInterface with the locale code. It then registers an ExoPlayerLifecycleObserver that
 * shares the view, the interface and the full-screen handler. Full-screen and orientation-listener
 * changes are passed on to that same handler.
 */
package com.gardenor.core.player.exoplayer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.gardenor.core.player.ExoPlayerInterface
import com.gardenor.core.player.PlayerFragment
import com.gardenor.core.player.PlayerInterface
import com.gardenor.core.player.base.ExoPlayerFullScreenHandler
import com.gardenor.core.playerwrapper.databinding.ExoplayerViewBinding

class ExoPlayerFragment : PlayerFragment() {

    private lateinit var playerView: StyledPlayerView
    private lateinit var fullScreenHandler: ExoPlayerFullScreenHandler

    override fun playerView(): View = playerView

    override fun setupPlayer(inflater: LayoutInflater, container: ViewGroup?): PlayerInterface {
        // The handler is created first because the observer below is built with it.
        fullScreenHandler = ExoPlayerFullScreenHandler(requireActivity(), playerConfig.defaultOrientation)
        // The view is inflated without being attached to container.
        playerView = ExoplayerViewBinding.inflate(inflater, container, false).player
        val playerInterface = ExoPlayerInterface(playerView, getLocaleCode())
        // The observer prepares the player in onCreate and releases it in onDestroy, tying the
        // player's life to this fragment's lifecycle.
        lifecycle.addObserver(
            ExoPlayerLifecycleObserver(
                playerView = playerView,
                playerInterface = playerInterface,
                fullScreenHandler = fullScreenHandler
            )
        )
        return playerInterface
    }

    override fun onFullScreenChanged(isFullScreen: Boolean) {
        super.onFullScreenChanged(isFullScreen)
        fullScreenHandler.onFullScreenChanged(isFullScreen)
    }

    override fun enableOrientationListener(enabled: Boolean) {
        super.enableOrientationListener(enabled)
        // This keeps the handler's flag in step with the base class setting.
        fullScreenHandler.enableOrientationListener = enabled
    }
}
