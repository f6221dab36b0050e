/*
 * Applies an EasyTextUiParams to a TextView. Null params hide the view; otherwise the view is made
 * visible and each non-null field is applied, while null fields keep the view's current values.
 * The drawable background is set before the background color so that the color can tint it.
 */
package com.gardenor.core.views.textview

import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.res.ResourcesCompat
import com.gardenor.util.resource.FontUtil

@Keep
class EasyTextUiView {

    companion object {
        fun applyParams(textView: TextView, params: EasyTextUiParams?) {
            if (params == null) {
                // No params: hide the view
                textView.visibility = View.GONE
                return
            } else {
                textView.visibility = View.VISIBLE
            }
            params.text?.also {
                textView.text = it
            }

            params.textColor?.also {
                textView.setTextColor(it)
            }

            params.textFontQuery?.also {
                // The font is resolved by FontUtil through a request object that holds the target
                // view.
                FontUtil.getFont(textView.context, it, FontUtil.FontRequestTextView(textView))
            }

            params.background?.also {
                textView.background = ResourcesCompat.getDrawable(textView.context.resources, it, textView.context.theme)
            }

            params.backgroundColor?.also {
                // This background may come from the params above or may already be on the view.
                // SRC_IN keeps the drawable's shape and fills it with the color.
                if (textView.background != null) {
                    textView.background.setColorFilter(it, PorterDuff.Mode.SRC_IN)
                } else {
                    textView.setBackgroundColor(it)
                }
            }
        }
    }

}
