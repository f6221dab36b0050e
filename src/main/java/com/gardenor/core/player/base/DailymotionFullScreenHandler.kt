/*
 * Binds the fullscreen handler to an androidx Lifecycle. After attach, resume reapplies immersive
 * mode and enables the orientation listener again, pause stops pending rotation requests and the
 * sensor, and destroy does the same cleanup before the handler unregisters itself. The player
 * reports fullscreen changes through onFullScreenChanged.
 */
package com.gardenor.core.player.base

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

class DailymotionFullScreenHandler(
    activity: Activity,
    defaultOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
) : AbstractFullscreenHandler(activity, defaultOrientation), DefaultLifecycleObserver {

    fun attach(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<AbstractFullscreenHandler>.onDestroy()
        owner.lifecycle.removeObserver(this)
    }

    fun onFullScreenChanged(fullscreen: Boolean) {
        this.fullscreen = fullscreen
    }

    override fun onPause(owner: LifecycleOwner) {
        super<AbstractFullscreenHandler>.onPause()
    }

    override fun onResume(owner: LifecycleOwner) {
        onCustomResume()
    }
}
