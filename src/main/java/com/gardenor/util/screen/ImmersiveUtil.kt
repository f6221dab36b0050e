@file:JvmName("ImmersiveUtil")

package com.gardenor.util.screen

import android.app.Activity
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Builds a controller for this window on each access, tied to the content view.
 */
private val Activity.windowInsetControllerCompat: WindowInsetsControllerCompat
	get() = WindowCompat.getInsetsController(window, findViewById<View>(android.R.id.content)!!)

/**
 * Make activity run in full screen mode
 */
fun Activity.setFullScreenMode() {
	// Hide status bar
	windowInsetControllerCompat.hide(WindowInsetsCompat.Type.statusBars())
}

/**
 * Puts the app in the immersive fullscreen mode
 */
fun Activity.setImmersiveFullscreenMode(fromBarsSwipe: Boolean) {
	// fromBarsSwipe is passed straight through as the transient flag.
	setImmersiveMode(fromBarsSwipe)
}

/**
 * Puts the app in the immersive mode
 *
 * @param transient true if system bars should be temporary
 */
fun Activity.setImmersiveMode(transient: Boolean) {
	windowInsetControllerCompat.apply {
		// With transient, a swipe shows the bars only briefly and they hide again. Otherwise, a
		// swipe shows them and they stay.
		systemBarsBehavior = if (transient) WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
		else WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE

		hide(WindowInsetsCompat.Type.systemBars())
	}
}

/**
 * Exits full screen mode
 */
fun Activity.unsetFullScreenMode() {
	windowInsetControllerCompat.show(WindowInsetsCompat.Type.statusBars())
}

/**
 * Exits the immersive full screen mode
 */
fun Activity.unsetImmersiveFullscreenMode() {
	unsetImmersiveMode()
}

/**
 * Exits the immersive mode
 */
fun Activity.unsetImmersiveMode() {
	windowInsetControllerCompat.apply {
		// Restores show-by-touch behavior, so swipe behavior from setImmersiveMode does not carry
		// over.
		systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH

		show(WindowInsetsCompat.Type.systemBars())
	}
}
