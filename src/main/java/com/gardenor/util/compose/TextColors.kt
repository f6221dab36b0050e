package com.gardenor.util.compose

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Holder of two colors that was found or chosen for displaying onto a special color.
 *
 * @param title The color to apply to a title consisting of a image of text or a bigger text
 * @param body The color to apply to a text considered as typical body content
 */
@Immutable
data class TextColors(val title: Color, val body: Color)
