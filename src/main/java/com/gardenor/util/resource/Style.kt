/*
 * Applies a text appearance style from a styled attribute array to a TextView, doing nothing when
 * the attribute is unset.
 */
package com.gardenor.util.resource

import android.content.res.TypedArray
import android.widget.TextView
import androidx.annotation.StyleableRes
import com.gardenor.util.compat.setCompatTextAppearance

fun TypedArray.applyTextAppearance(textView: TextView, @StyleableRes index: Int) {
	getResourceId(index, 0).takeIf { it != 0 }?.let { resId ->
		textView.setCompatTextAppearance(resId)
	}
}
