/*
 * Supplies ExoPlayer with one fixed view group for showing ads.
 */
package com.gardenor.webediads.player.util

import android.view.ViewGroup

import com.google.android.exoplayer2.ui.AdViewProvider

class SimpleAdViewProvider(
	private val adViewGroup: ViewGroup
) : AdViewProvider {

	override fun getAdViewGroup(): ViewGroup = adViewGroup
}
