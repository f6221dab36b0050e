package com.gardenor.core.ads.util

import android.view.View

/**
 * Banner loading result.
 */
sealed class BannerEvent {

	/**
	 * A banner has been successfully loaded.
	 *
	 * [bannerView] contains the loaded banner content view instance.
	 */
	data class Load(
		val bannerView: View,
	) : BannerEvent()

	/**
	 * Banner loading has failed.
	 *
	 * [bannerView] is the associated view
	 * [error] contains the reason for loading failure. It can be null.
	 */
	data class Error(
		val bannerView: View,
		val error: Throwable?,
	) : BannerEvent()

	/**
	 * The associated ad has been clicked.
	 *
	 * [bannerView] associated banner view
	 */
	data class Click(
		val bannerView: View,
	) : BannerEvent()

	/**
	 * A named event with its info has been received from the banner.
	 *
	 * [bannerView] associated banner view.
	 */
	data class Event(
		val bannerView: View,
		val name: String,
		val info: String,
	) : BannerEvent()

	/**
	 * Carries no view, because the listener may report this case with a null view.
	 */
	object NoBanner : BannerEvent()
}
