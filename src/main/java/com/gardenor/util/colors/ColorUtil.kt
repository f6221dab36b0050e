/*
 * Extension helpers that parse color strings into Color, read and rescale the channels of a packed
 * color int, snap it to the websafe grid and pick text colors readable over a background.
 * findTextColors asks ColorUtils for the lowest alpha of white, then of black, that reaches the
 * body and title contrast ratios, and prefers a single color that passes both.
 */
@file:JvmName("ColorUtil")

package com.gardenor.util.colors

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

fun String?.toColor() = parseColor()

// Retries with a leading '#' when the string could not be parsed without one
fun String?.parseColor(): Color = if (this == null || isEmpty()) {
    throw IllegalArgumentException("Unknown color")
} else try {
    Color(android.graphics.Color.parseColor(this))
} catch (e: IllegalArgumentException) {
    // Only a string without a leading '#' is retried, so the recursion adds at most one attempt; a
    // string that already starts with '#' rethrows the original error.
    if (this[0] != '#') {
        "#$this".parseColor()
    } else {
        throw e
    }
}

/**
 * The scaled alpha is rounded, e.g. alpha 200 with factor 0.5 gives 100, and the red, green and
 * blue channels are kept.
 */
fun @receiver:ColorInt Int.adjustAlpha(factor: Float) = Color(this, (alpha() * factor).roundToInt())

fun @receiver:ColorInt Int.alpha(): Int = android.graphics.Color.alpha(this)

/**
 * Each channel is scaled to 0..5, rounded and multiplied by 51, e.g. red 100 gives 100 / 255 * 5 =
 * 1.96, rounded to 2, so 102.
 */
fun @receiver:ColorInt Int.getClosestWebsafeColor() = Color(
    (red() / 255f * 5f).roundToInt() * 51,
    (green() / 255f * 5f).roundToInt() * 51,
    (blue() / 255f * 5f).roundToInt() * 51,
)

/**
 * Channels are truncated rather than rounded and alpha is kept, e.g. red 201 with factor 0.5 gives
 * 100.
 */
fun @receiver:ColorInt Int.multiplyColor(factor: Double) = Color(
    alpha(),
    (red() * factor).toInt(),
    (green() * factor).toInt(),
    (blue() * factor).toInt(),
)

fun @receiver:ColorInt Int.red(): Int = android.graphics.Color.red(this)

fun @receiver:ColorInt Int.green(): Int = android.graphics.Color.green(this)

fun @receiver:ColorInt Int.blue(): Int = android.graphics.Color.blue(this)

/**
 * True only when every channel is a multiple of 51, the same grid getClosestWebsafeColor snaps to.
 */
fun @receiver:ColorInt Int.isWebsafe() = red() % 51 == 0 && green() % 51 == 0 && blue() % 51 == 0

@ColorInt
fun @receiver:ColorInt Int.withAlpha(alpha: Int) = Color(ColorUtils.setAlphaComponent(this, alpha))

fun Color.findTextColors(): TextColors {
    // calculateMinimumAlpha returns -1 when even fully opaque white falls short of the ratio
    // against this background.
    val whiteBodyAlpha = ColorUtils.calculateMinimumAlpha(android.graphics.Color.WHITE, value, MIN_CONTRAST_BODY_TEXT)
    val whiteTitleAlpha = ColorUtils.calculateMinimumAlpha(android.graphics.Color.WHITE, value, MIN_CONTRAST_TITLE_TEXT)
    if (whiteBodyAlpha != -1 && whiteTitleAlpha != -1) {
        return TextColors(
            body = Color(ColorUtils.setAlphaComponent(android.graphics.Color.WHITE, whiteBodyAlpha)),
            title = Color(ColorUtils.setAlphaComponent(android.graphics.Color.WHITE, whiteTitleAlpha)),
        )
    }

    // Black is tried only when white fails at least one of the two ratios.
    val blackBodyAlpha = ColorUtils.calculateMinimumAlpha(android.graphics.Color.BLACK, value, MIN_CONTRAST_BODY_TEXT)
    val blackTitleAlpha = ColorUtils.calculateMinimumAlpha(android.graphics.Color.BLACK, value, MIN_CONTRAST_TITLE_TEXT)
    if (blackBodyAlpha != -1 && blackTitleAlpha != -1) {
        return TextColors(
            body = Color(ColorUtils.setAlphaComponent(android.graphics.Color.BLACK, blackBodyAlpha)),
            title = Color(ColorUtils.setAlphaComponent(android.graphics.Color.BLACK, blackTitleAlpha)),
        )
    }

    // Neither white nor black meets both contrasts, so each text color
    // uses white when it can, otherwise black
    return TextColors(
        body = if (whiteBodyAlpha != -1) {
            Color(ColorUtils.setAlphaComponent(android.graphics.Color.WHITE, whiteBodyAlpha))
        } else {
            Color(ColorUtils.setAlphaComponent(android.graphics.Color.BLACK, blackBodyAlpha))
        },
        title = if (whiteTitleAlpha != -1) {
            Color(ColorUtils.setAlphaComponent(android.graphics.Color.WHITE, whiteTitleAlpha))
        } else {
            Color(ColorUtils.setAlphaComponent(android.graphics.Color.BLACK, blackTitleAlpha))
        },
    )
}

private const val MIN_CONTRAST_BODY_TEXT = 4.5f
private const val MIN_CONTRAST_TITLE_TEXT = 3.0f
