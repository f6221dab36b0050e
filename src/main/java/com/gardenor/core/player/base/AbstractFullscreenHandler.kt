/*
 * Switches an activity between a normal mode and an immersive fullscreen mode for a video player,
 * and keeps the screen orientation in step with it. Setting the protected fullscreen property
 * drives everything: each assignment requests either landscape or the default orientation, hides
 * or shows the system bars, and enables a sensor listener again. That listener only acts when the
 * system auto-rotate setting is on and enableOrientationListener is true. It switches to a
 * sensor-driven orientation after a short delay when the device is held near certain angles.
 * Subclasses expose the fullscreen setter, and onCustomResume, onPause and onDestroy must be
 * called from the activity lifecycle so that the bars are restored and the pending callbacks and
 * the sensor are released.
 */
package com.gardenor.core.player.base

import android.app.Activity
import android.content.ContentResolver
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Display
import android.view.OrientationEventListener
import android.view.Surface
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.gardenor.util.compat.getDisplayCompat
import kotlin.properties.Delegates

sealed class AbstractFullscreenHandler(
    protected val activity: Activity,
    private val defaultOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
) {
    private companion object {
        @Deprecated("Use WindowInsetsCompat.Type.systemBars()")
        val SYSTEM_BARS_TYPE = WindowInsetsCompat.Type.systemBars()
    }

    /**
     * Main-thread handler for the delayed orientation requests; onPause and onDestroy clear every
     * message it holds.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Null when no display is found, in which case doRotation leaves the requested orientation
     * unchanged.
     */
    private val display: Display? = activity.getDisplayCompat()
    private val window: Window = activity.window
    private val windowInsetController: WindowInsetsControllerCompat =
        WindowCompat.getInsetsController(window, activity.findViewById<android.view.View>(android.R.id.content))
    private val contentResolver: ContentResolver = activity.contentResolver

    /**
     * When false, sensor events are ignored while the listener itself stays enabled.
     */
    var enableOrientationListener = true

    /**
     * The observable callback runs on every assignment, even with the same value, so setting true
     * twice repeats the rotation, the bar hiding and the listener enabling.
     */
    protected var fullscreen: Boolean by Delegates.observable(false) { _, _, newValue ->
        doRotation(newValue)
        updateImmersiveState(newValue)
        doRotationListener()
    }

    /**
     * Properties initialise in declaration order, so this block must come after window and
     * windowInsetController. With fullscreen still false, it shows the bars and lets the content
     * fit them.
     */
    init {
        updateImmersiveState()
    }

    internal fun doRotation(isFullscreenOn: Boolean) {
        display?.let {
            val rotation = it.rotation
            activity.requestedOrientation = if (isFullscreenOn) {
                // Keeps the landscape side the device is already turned to: a display rotation of
                // ROTATION_270 gives reverse landscape, while 0, 90 or 180 gives plain landscape.
                when (rotation) {
                    Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            } else defaultOrientation
        }
    }

    internal fun updateImmersiveState(isFullscreenOn: Boolean = fullscreen) {
        WindowCompat.setDecorFitsSystemWindows(window, !isFullscreenOn)
        windowInsetController.systemBarsBehavior = if (isFullscreenOn) {
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
        }
        if (isFullscreenOn) windowInsetController.hide(SYSTEM_BARS_TYPE)
        else windowInsetController.show(SYSTEM_BARS_TYPE)
    }

    private val orientationListener: OrientationEventListener = object : OrientationEventListener(activity) {
        override fun onOrientationChanged(degrees: Int) {
            // Read on every event, so a change to the system auto-rotate toggle takes effect
            // without registering the listener again.
            val shouldListenAutoRotation = Settings.System
                .getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1

            if (shouldListenAutoRotation && enableOrientationListener) {
                if (fullscreen) {
                    //portrait fullscreen (90 or 270°)
                    if (degrees in 86..94 || degrees in 266..274) {
                        handler.postDelayed({
                            activity.apply {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                            }
                            if (canDetectOrientation()) enable()
                        }, 200L)
                        // Disabled at once so that further events during the 200 ms delay cannot
                        // post more requests; the posted block enables it again.
                        disable()
                    }
                } else {
                    //landscape not fullscreen
                    if (degrees in -4..4 || degrees in 356..364) {
                        handler.postDelayed({
                            activity.apply {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            }
                            if (canDetectOrientation()) enable()
                        }, 200L)
                        disable()
                    }
                }
            }
        }
    }

    protected open fun doRotationListener() {
        if (orientationListener.canDetectOrientation()) orientationListener.enable()
    }


    @JvmOverloads
    open fun onCustomResume(doRotation: Boolean = true) {
        // The bars are hidden again only in fullscreen; otherwise the window state is left as it
        // is.
        if (fullscreen) updateImmersiveState(true)
        if (doRotation) doRotationListener()
    }

    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        orientationListener.disable()
    }

    open fun onPause() {
        handler.removeCallbacksAndMessages(null)
        orientationListener.disable()
    }
}
