@file:JvmName("TextViewParamsUtil")

package com.gardenor.util.text

import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.gardenor.util.compat.setColorFilterCompat
import com.gardenor.util.resource.FontUtil

import android.graphics.PorterDuff

/**
 * Null params set the view to GONE. Otherwise only non-null fields are applied.
 */
fun TextView.applyParams(params: EasyTextUiParams?) {
    if (params == null) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        // Text
        params.text?.let { text = it }
        params.textColor?.let { setTextColor(it) }
        params.textFontQuery?.let { context.let { context ->
            FontUtil.getFont(context, it, FontUtil.FontRequestTextView(this)) } }
        // Text
        // Background
        params.background?.let { background ->
            this.background = ResourcesCompat.getDrawable(resources, background, context.theme)
        }
        // Runs after the drawable is set, so the color tints that drawable with SRC_IN. A plain
        // background color is used only when there is no background.
        params.backgroundColor?.let { backgroundColor ->
            background?.let { it.setColorFilterCompat(backgroundColor, PorterDuff.Mode.SRC_IN) }
                ?: setBackgroundColor(backgroundColor)
        }
        // Background
    }
}
