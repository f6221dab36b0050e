/*
 * Data binding helpers: a derived boolean that tracks a predicate over an ObservableInt, plus
 * binding adapters that apply a font resource or an indicator color to views.
 */
package com.gardenor.core.player.extension

import android.content.res.Resources
import android.widget.TextView
import androidx.annotation.FontRes
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import com.google.android.material.progressindicator.LinearProgressIndicator

fun ObservableInt.check(predicate: (Int) -> Boolean): ObservableBoolean {
    // Passing the int as a dependency makes its changes notify the boolean's observers, and get()
    // re-runs the predicate on every read, so nothing is cached.
    return object : ObservableBoolean(this) {
        override fun get() = predicate(this@check.get())
    }
}

@BindingAdapter("android:fontFamily")
fun TextView.setFont(@FontRes fontRes: Int) {
    // A zero resource id means no font, so nothing is loaded and the typeface stays.
    fontRes.takeIf { it != 0 }?.let {
        try {
            typeface = ResourcesCompat.getFont(context, it)
        } catch (e: Resources.NotFoundException) {
            // Unknown font: the current typeface is kept
        }
    }
}

@BindingAdapter("progressColor")
fun LinearProgressIndicator.setProgressColor(color: Int?) {
    color?.let { setIndicatorColor(it) }
}
