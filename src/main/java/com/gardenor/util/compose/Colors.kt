package com.gardenor.util.compose

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorModel
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import kotlin.math.max
import kotlin.math.min

/**
 * Calculates the contrast between two colors.
 *
 * @param foreground the foreground or text color.
 * @param background the background color on which the foreground is placed.
 * @return the contrast ratio between the colors, in the range 1 − 21
 * @throws IllegalArgumentException if the background has an alpha less than 1f.
 */
@Stable
private fun calculateContrast(foreground: Color, background: Color): Double {
    // The ratio is only defined against an opaque surface.
    require(background.alpha == 1f) { "Background cannot be translucent" }

    // If the foreground is translucent, composite the foreground over the background
    var fg = foreground
    if (fg.alpha < 1f) {
        // Compositing yields the color actually seen, so its luminance matches what is drawn.
        fg = fg.compositeOver(background)
    }

    val luminance1 = computeLuminanceForContrast(fg)
    val luminance2 = computeLuminanceForContrast(background)

    // Now return the lighter luminance divided by the darker luminance
    return max(luminance1, luminance2) / min(luminance1, luminance2)
}

@Stable
private fun computeLuminanceForContrast(color: Color): Double {
    // luminance() requires the RGB model, so other models are converted to sRGB first.
    val scopedColor = if (color.colorSpace.model != ColorModel.Rgb) color.convert(ColorSpaces.Srgb) else color
    // The 0.05 offset bounds the ratio. White gives 1.05 and black 0.05, so 1.05 / 0.05 = 21.
    return scopedColor.luminance() + 0.05
}

@Stable
fun Color.getTextColors(): TextColors {
    val white = Color.White
    val whiteBodyAlpha = white.minimumAlphaOver(this, MinBodyTextContrast)
    val whiteTitleAlpha = white.minimumAlphaOver(this, MinTitleContrast)
    // minimumAlphaOver returns -1 on failure, so any value >= 0 is a usable alpha.
    if (whiteBodyAlpha >= 0f && whiteTitleAlpha >= 0f) {
        return TextColors(
            title = white.copy(alpha = whiteTitleAlpha),
            body = white.copy(alpha = whiteBodyAlpha),
        )
    }

    val black = Color.Black
    val blackBodyAlpha = black.minimumAlphaOver(this, MinBodyTextContrast)
    val blackTitleAlpha = black.minimumAlphaOver(this, MinTitleContrast)
    if (blackBodyAlpha >= 0f && blackTitleAlpha >= 0f) {
        return TextColors(
            title = black.copy(alpha = blackTitleAlpha),
            body = black.copy(alpha = blackBodyAlpha),
        )
    }

    // We don't have a good combo, so each text color uses white when it can,
    // otherwise black
    return TextColors(
        title = if (whiteTitleAlpha >= 0f) {
            white.copy(alpha = whiteTitleAlpha)
        } else {
            black.copy(alpha = blackTitleAlpha)
        },
        body = if (whiteBodyAlpha >= 0f) {
            white.copy(alpha = whiteBodyAlpha)
        } else {
            black.copy(alpha = blackBodyAlpha)
        },
    )
}

/**
 * Finds the minimum alpha value which can be applied to this color, so that
 * it can be used over the [background] color, whilst still meeting
 * the minimum color contrast ratio of [minimumContrastRatio].
 *
 * @param background the background which we need to meet the contrast ratio against
 * @param minimumContrastRatio the minimum contrast ratio required, between 1 and 21.
 * @return a value between 0 and 1 which indicates the minimum alpha required to meet the
 * minimum constrast ratio, or -1 if one couldn't be found.
 */
@Stable
private fun Color.minimumAlphaOver(
    background: Color,
    minimumContrastRatio: Float,
): Float {
    require(background.alpha == 1f) { "Background cannot be translucent" }

    // Contrast is highest at full opacity, so testing opaque first decides whether any alpha can
    // pass.
    val fg = toOpaque()

    // Now lets check that we can even achieve the minimum contrast at all
    val maxContrast = calculateContrast(fg, background)
    if (maxContrast < minimumContrastRatio) {
        // Doesn't meet minimum contrast, even when fully opaque
        return -1f
    }

    // Binary search to find a value with the minimum value which provides the minimum contrast
    var iteration = 0
    var minAlphaSearchMin = 0f
    var minAlphaSearchMax = 1f
    // Halving from width 1 drops below 1/255 after 8 passes, so precision normally ends the loop
    // before the iteration cap.
    while (iteration <= MinAlphaSearchMaxIterations &&
        (minAlphaSearchMax - minAlphaSearchMin) > MinAlphaSearchPrecision
    ) {
        val testAlpha = (minAlphaSearchMin + minAlphaSearchMax) / 2

        // Uses the original color. Its alpha is overwritten, so the RGB matches fg.
        val testForeground = copy(alpha = testAlpha)
        val testRatio = calculateContrast(testForeground, background)
        if (testRatio < minimumContrastRatio) {
            minAlphaSearchMin = testAlpha
        } else {
            minAlphaSearchMax = testAlpha
        }

        iteration++
    }

    // Conservatively return the max of the range of possible alphas, which is known to pass.
    return minAlphaSearchMax
}

@Stable
private fun Color.toOpaque() = if (alpha != 1f) copy(alpha = 1f) else this

/**
 * Multiplies the existing alpha. For example, 0.8 with factor 0.5 gives 0.4.
 */
fun Color.withAlphaFactor(factor: Float) = copy(alpha = alpha * factor)

private const val MinBodyTextContrast = 4.5f
private const val MinTitleContrast = 3.0f

// Maximum number of iterations to try adjusting the alpha
private const val MinAlphaSearchMaxIterations = 10

// Minimum change in alpha between each iteration
private const val MinAlphaSearchPrecision = 1f / 255
