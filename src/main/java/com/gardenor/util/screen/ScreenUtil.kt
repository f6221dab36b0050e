@file:JvmName("ScreenUtil")

package com.gardenor.util.screen

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.TypedValue
import com.gardenor.util.R
import com.gardenor.util.compat.getDisplayCompat
import com.gardenor.util.resource.getAndroidViewDimen

/**
 * Buckets returned by densityType.
 */
const val LDPI = 0
const val MDPI = 1
const val HDPI = 2
const val XHDPI = 3
const val XXHDPI = 4
const val XXXHDPI = 5
const val TV = 6
const val DEFAULT = 7

/**
 * @return the Density of the screen in pixel
 */
val Context.density: Float get() = resources.displayMetrics.density

/**
 * @return the Density of the screen in type (refer to densities static int in ScreenUtil) Warning: will return
 * DEFAULT if no condition match
 */
val Context.densityType: Int
	get() = when (resources.displayMetrics.densityDpi) {
		DisplayMetrics.DENSITY_LOW -> LDPI
		DisplayMetrics.DENSITY_MEDIUM -> MDPI
		DisplayMetrics.DENSITY_HIGH -> HDPI
		DisplayMetrics.DENSITY_TV -> TV
		// In-between dpi values fold into the nearest named bucket. 280 maps to XHDPI, 360/400/420
		// to XXHDPI and 560 to XXXHDPI. Any unlisted value gives DEFAULT.
		DisplayMetrics.DENSITY_XHIGH, 280 -> XHDPI
		DisplayMetrics.DENSITY_XXHIGH, 360, DisplayMetrics.DENSITY_400, DisplayMetrics.DENSITY_420 -> XXHDPI
		DisplayMetrics.DENSITY_XXXHIGH, 560 -> XXXHDPI
		else -> DEFAULT
	}

/**
 * @return height of navbar in pixel
 */
val Context.navBarHeight: Int
	get() = getAndroidViewDimen("navigation_bar_height")

/**
 * @return height of the screen in pixel
 */
val Context.screenHeight: Int get() = screenSize.y

/**
 * @return the orientation of the phone (portrait, landscape, etc...)
 */
val Context.screenOrientation: Int get() = resources.configuration.orientation

/**
 * @return device screen dimensions in pixels, including navigation bar
 */
val Context.screenSize: Point
	@Suppress("deprecation", "RedundantSuppression")
	get() = Point().apply {
		// If display is null the point stays (0, 0), so every size getter here returns 0. The real
		// size includes system decorations.
		getDisplayCompat()?.getRealSize(this)
	}

/**
 * @return width of the screen in pixel
 */
val Context.screenWidth: Int get() = screenSize.x

/**
 * @return status bar's height in pixel
 */
val Context.statusBarHeight: Int
	get() = getAndroidViewDimen("status_bar_height")

/**
 * @return status bar's height in pixel, dynamically measured from the rendered view
 */
val Activity.statusBarHeightWhenRendered: Int
	get() = window.decorView.run {
		// The visible frame's top equals the status bar height only once the window is laid out.
		// Earlier calls may return 0.
		Rect().also(::getWindowVisibleDisplayFrame).top
	}

/**
 * @return toolbar's height in pixel
 */
val Context.toolbarHeight: Int
	get() {
		val value = TypedValue()
		// If the theme lacks actionBarSize, value.data stays 0 and the result is 0.
		theme.resolveAttribute(R.attr.actionBarSize, value, true)
		return TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
	}

/**
 * @return the biggest width of the screen
 */
val Context.biggestWidth: Int
	get() = screenSize.let { maxOf(it.x, it.y) }

/**
 * @return Is the screen orientation in landscape or not
 */
val Context.isLandscape: Boolean
	get() = screenOrientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * @return Is the screen orientation in portrait or not
 */
val Context.isPortrait: Boolean
	get() = screenOrientation == Configuration.ORIENTATION_PORTRAIT

/**
 * @return the smallest width of the screen
 */
val Context.smallestWidth: Int
	get() = screenSize.let { minOf(it.x, it.y) }
