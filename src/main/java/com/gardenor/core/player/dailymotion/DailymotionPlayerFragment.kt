/*
 * Hosts a Dailymotion web player: setupPlayer builds a full-size PlayerWebView, wraps it in a
 * DailymotionPlayerInterface and registers a full-screen handler and an inner lifecycle observer.
 * Ad and video callbacks keep two flags, isInAd and playing. moveToModeContainer reads those flags
 * to decide whether to restart playback after the player moves to another container. The lateinit
 * handler and observer exist only after setupPlayer, so callbacks that use them must not run
 * before it.
 */
package com.gardenor.core.player.dailymotion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dailymotion.android.player.sdk.PlayerWebView
import com.gardenor.core.player.DailymotionPlayerInterface
import com.gardenor.core.player.PlayerFragment
import com.gardenor.core.player.PlayerInterface
import com.gardenor.core.player.base.DailymotionFullScreenHandler
import com.gardenor.core.player.model.AdParameters
import com.gardenor.core.player.view.PlayerBarView
import com.gardenor.core.player.view.PlayerContainerView

public class DailymotionPlayerFragment : PlayerFragment() {

    override fun getCanUseChromecast(): Boolean = false

    /**
     * Set true by onAdPlay and back to false by onAdComplete or onAdSkipped; while true,
     * moveToModeContainer treats the player as playing.
     */
    private var isInAd: Boolean = false
    /**
     * Stays null until the first onVideoPlay or onVideoPause; while null, moveToModeContainer
     * falls back to the web view's videoPaused flag.
     */
    private var playing: Boolean? = null

    private lateinit var fullScreenHandler: DailymotionFullScreenHandler
    private lateinit var lifecycleObserver: LifecycleObserver

    private fun createPlayerView(
        context: Context,
        container: ViewGroup?,
    ): PlayerWebView {
        val playerView = PlayerWebView(context)
        // -1 is MATCH_PARENT for both width and height; inside a ConstraintLayout, topToTop = 0
        // (PARENT_ID) pins the view's top to the parent.
        playerView.layoutParams = when (container) {
            is ConstraintLayout -> ConstraintLayout.LayoutParams(-1, -1).apply {
                topToTop = 0
            }
            else -> ViewGroup.LayoutParams(-1, -1)
        }
        return playerView

    }

    /**
     * The post-roll is identified only by the ad's Dailymotion id; mediaFile is not used.
     */
    override fun getPostRollSource(mediaFile: String?, adParameters: AdParameters?): String? = adParameters?.dailymotionId

    override fun moveToModeContainer(mode: String): Boolean {
        // Counts as playing when in an ad or when the flags say so, e.g. playing = true gives
        // !(false) = true, while playing = null with videoPaused = true gives false; a playing
        // video that has ended is not restarted.
        val shouldRestartPlayback = if (isInAd || !(playing?.not() ?: getPlayerView().videoPaused)) {
            !getPlayerView().isEnded()
        } else {
            false
        }

        // The bar and its visibility are read before super.moveToModeContainer, so the check below
        // uses the state from before the move.
        val playerContainerView = getRootView().parent as? PlayerContainerView
        val playerBarView = playerContainerView?.parent as? PlayerBarView ?: playerContainerView
        val isPlayerBarVisible = playerBarView?.visibility == View.VISIBLE

        val success = super.moveToModeContainer(mode)

        // Restarts only for a non-hidden mode, and either when the move succeeded or when it
        // failed while the bar or container exists but is not visible.
        if (mode != "hidden" && shouldRestartPlayback && (success || (playerBarView != null && !isPlayerBarVisible))) {
            playerInterface.play()
        }
        return success
    }

    override fun onAdComplete() {
        super.onAdComplete()
        isInAd = false
    }

    override fun onAdPlay() {
        super.onAdPlay()
        isInAd = true
    }

    override fun onAdSkipped() {
        super.onAdSkipped()
        isInAd = false
    }

    override fun updatePlayButtonOnAdPause() {
        // Nothing to handle
    }

    override fun onFullScreenChanged(isFullScreen: Boolean) {
        super.onFullScreenChanged(isFullScreen)
        fullScreenHandler.onFullScreenChanged(isFullScreen)
    }

    override fun onVideoPause() {
        super.onVideoPause()
        playing = false
    }

    override fun onVideoPlay() {
        super.onVideoPlay()
        playing = true
        // The observer may pause at once if the host is paused and below STARTED.
        lifecycleObserver.onPlay()
    }

    override fun playerView(): View {
        return getPlayerView()
    }

    /**
     * This cast holds only for the anonymous DailymotionPlayerInterface returned by setupPlayer.
     */
    private fun getPlayerView(): PlayerWebView = (playerInterface as DailymotionPlayerInterface).playerView

    override fun setFullScreen(fullScreen: Boolean) {
        super.setFullScreen(fullScreen)
        // Full-screen state set through this path also reaches fullScreenHandler via
        // onFullScreenChanged.
        onFullScreenChanged(fullScreen)
    }

    override fun setupPlayer(inflater: LayoutInflater, container: ViewGroup?): PlayerInterface {
        fullScreenHandler = DailymotionFullScreenHandler(requireActivity(), playerConfig.defaultOrientation).apply {
            attach(lifecycle)
        }
        lifecycleObserver = LifecycleObserver().also {
            lifecycle.addObserver(it)
        }
        return object : DailymotionPlayerInterface(createPlayerView(requireContext(), container)) {

            /**
             * A recreated view gets the same layout-param rules as the first one, using the
             * original view's context.
             */
            override fun recreatePlayerView(original: PlayerWebView, container: ViewGroup?) = createPlayerView(original.context, container)
        }
    }

    private inner class LifecycleObserver : DefaultLifecycleObserver, LifecycleEventObserver {

        private var isPaused = false
        private var currentState: Lifecycle.State? = null

        override fun onDestroy(owner: LifecycleOwner) {
            getPlayerView().release()
        }

        override fun onPause(owner: LifecycleOwner) {
            isPaused = true
            getPlayerView().onPause()
        }

        override fun onResume(owner: LifecycleOwner) {
            isPaused = false
            getPlayerView().onResume()
        }

        fun onPlay() {
            // Pauses playback that starts while the host is paused and its last target state is
            // unknown or below STARTED, e.g. CREATED after ON_STOP.
            if ((currentState == null || currentState!! < Lifecycle.State.STARTED) && isPaused) {
                getPlayerView().pause()
            }
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // targetState is the state after the event, e.g. STARTED for ON_PAUSE and CREATED for
            // ON_STOP.
            currentState = event.targetState
        }
    }
}
