/*
 * Ties a Dailymotion PlayerWebView to an Android lifecycle. Resume, pause and destroy events are
 * passed on to the player. The target state of every event and whether the last callback was a
 * pause are also recorded, so onPlay can wake the WebView when playback is requested while the
 * owner is below STARTED.
 */
package com.gardenor.core.player.dailymotion

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dailymotion.android.player.sdk.PlayerWebView

class DailymotionLifecycleObserver(
    private val player: PlayerWebView
) : DefaultLifecycleObserver, LifecycleEventObserver {
    private var currentState: Lifecycle.State? = null
    private var isPaused: Boolean = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        currentState = event.targetState
    }

    override fun onResume(owner: LifecycleOwner) {
        isPaused = false
        player.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        isPaused = true
        player.onPause()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        player.release()
    }

    fun onPlay() {
        // Before any event currentState is null, so the state check passes, but isPaused starts
        // false, so nothing is resumed until a pause has been seen.
        if (currentState?.isAtLeast(Lifecycle.State.STARTED) != true && isPaused) {
            // Resume the player inner WebView if it's paused when a new playback is requested
            player.onResume()
        }
    }
}
