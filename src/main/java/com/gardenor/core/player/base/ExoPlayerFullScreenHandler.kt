/*
 * Exposes the fullscreen setter to the player. It overrides no lifecycle callbacks, so its owner
 * must call the base class's onCustomResume, onPause and onDestroy.
 */
package com.gardenor.core.player.base

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.lifecycle.DefaultLifecycleObserver

class ExoPlayerFullScreenHandler(
    activity: Activity,
    defaultOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
) : AbstractFullscreenHandler(activity, defaultOrientation), DefaultLifecycleObserver {

    fun onFullScreenChanged(fullscreen: Boolean) {
        this.fullscreen = fullscreen
    }
}
