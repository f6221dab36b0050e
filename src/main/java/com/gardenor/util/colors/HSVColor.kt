/*
 * Holds a color as hue, saturation and value plus alpha, converting from and to packed Color
 * through Android's HSV routines.
 */
package com.gardenor.util.colors

import androidx.annotation.ColorInt
import androidx.annotation.Size

data class HSVColor @JvmOverloads constructor(
    val hue: Float,
    val saturation: Float,
    val value: Float,
    @Size(min = 0, max = 255) val alpha: Int = 255,
) {
    /**
     * Kept in the hue, saturation, value order that colorToHSV fills and HSVToColor reads.
     */
    val array = floatArrayOf(hue, saturation, value)

    private constructor(array: FloatArray, @Size(min = 0, max = 255) alpha: Int = 255) : this(array[0], array[1], array[2], alpha)

    @Suppress("FunctionName")
    constructor(color: Color) : this(
        array = FloatArray(3).apply { android.graphics.Color.colorToHSV(color.value, this) },
        alpha = color.value.alpha(),
    )

    /**
     * The alpha argument, not the stored alpha field, sets the result's alpha, and it defaults to
     * opaque.
     */
    @ColorInt
    fun toColor(
        @Size(min = 0, max = 255) alpha: Int = 255,
    ) = Color(android.graphics.Color.HSVToColor(alpha, array))
}
