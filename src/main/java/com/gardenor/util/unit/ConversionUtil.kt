/*
 * Extension functions converting between dp or sp and pixels, using the context's density and
 * scaled density.
 */
@file:JvmName("ConversionUtil")

package com.gardenor.util.unit

import android.content.Context

/**
 * toInt truncates, so 10dp at density 2.625 gives 26.25 and yields 26.
 */
fun Context.dpToPx(dp: Float): Int =
    (dp * resources.displayMetrics.density).toInt()

fun Context.pxToDp(px: Int): Float =
    px / resources.displayMetrics.density

fun Context.pxToSp(px: Int): Float =
    px / resources.displayMetrics.scaledDensity

fun Context.spToPx(dp: Float): Int =
    (dp * resources.displayMetrics.scaledDensity).toInt()
