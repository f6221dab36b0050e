/*
 * Wraps any CharSequence as a Spannable and attaches one bold, italic, color, strikethrough or
 * underline span over a range that defaults to the whole text. Every public function funnels into
 * addSpan, so calls can be chained, as text.bold().color(red, 0, 3), with each call adding its
 * span to the previous result.
 */
@file:JvmName("SpannableUtil")

package com.gardenor.util.string

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * The range must satisfy 0 <= start <= end <= length, or setSpan throws.
 */
private fun CharSequence.addSpan(span: Any, start: Int, end: Int): Spannable = SpannableString.valueOf(this).also {
    it.setSpan(span, start, end, 0)
}

@JvmOverloads
fun CharSequence.bold(start: Int = 0, end: Int = length): Spannable =
    addSpan(StyleSpan(Typeface.BOLD), start, end)

@JvmOverloads
fun CharSequence.color(@ColorInt color: Int, start: Int = 0, end: Int = length): Spannable =
    addSpan(ForegroundColorSpan(color), start, end)

@JvmOverloads
fun CharSequence.italic(start: Int = 0, end: Int = length): Spannable =
    addSpan(StyleSpan(Typeface.ITALIC), start, end)

@JvmOverloads
fun CharSequence.strikethrough(start: Int = 0, end: Int = length): Spannable =
    addSpan(StrikethroughSpan(), start, end)

@JvmOverloads
fun CharSequence.underline(start: Int = 0, end: Int = length): Spannable =
    addSpan(UnderlineSpan(), start, end)

/**
 * Resolves the resource id to a color int for this context, then delegates to the int overload.
 */
@JvmOverloads
fun CharSequence.color(context: Context, @ColorRes color: Int, start: Int = 0, end: Int = length): Spannable =
    color(ContextCompat.getColor(context, color), start, end)
