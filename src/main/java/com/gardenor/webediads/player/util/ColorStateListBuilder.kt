/*
 * Collects state and color pairs in insertion order and builds a ColorStateList from them.
 */
package com.gardenor.webediads.player.util

import android.content.res.ColorStateList

import androidx.annotation.ColorInt

class ColorStateListBuilder {
	private val states: MutableList<IntArray> = mutableListOf()
	private val colors: MutableList<Int> = mutableListOf()

	fun add(
		state: IntArray,
		@ColorInt color: Int
	) {
		states.add(state)
		colors.add(color)
	}

	/**
	 * Index i of states pairs with index i of colors, so an earlier matching state takes
	 * precedence.
	 */
	fun build(): ColorStateList {
		return ColorStateList(states.toTypedArray(), colors.toIntArray())
	}
}
