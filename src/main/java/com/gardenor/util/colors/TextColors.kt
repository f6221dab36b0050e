/*
 * Pairs the body and title text colors chosen for one background.
 */
package com.gardenor.util.colors

data class TextColors(
    val body: Color,
    val title: Color,
)
