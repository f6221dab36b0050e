/*
 * Wraps a packed ARGB color int in a value class, with constructors that build it from separate
 * channels or replace the alpha of an existing color.
 */
package com.gardenor.util.colors

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

@JvmInline
value class Color(@ColorInt val value: Int) {
    constructor(
        alpha: Int,
        red: Int,
        green: Int,
        blue: Int,
    ) : this(android.graphics.Color.argb(alpha, red, green, blue))

    /**
     * Builds a fully opaque color from the three channels.
     */
    constructor(
        red: Int,
        green: Int,
        blue: Int,
    ) : this(android.graphics.Color.rgb(red, green, blue))

    constructor(
        @ColorInt color: Int,
        alpha: Int,
    ) : this(ColorUtils.setAlphaComponent(color, alpha))
}
