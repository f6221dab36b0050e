/*
 * Lets callers apply EasyTextUiParams to a TextView through this class's companion.
 */
package com.gardenor.util.text

import android.widget.TextView

class EasyTextUiView {
    companion object {
        fun applyParams(textView: TextView, params: EasyTextUiParams?) = textView.applyParams(params)
    }
}
