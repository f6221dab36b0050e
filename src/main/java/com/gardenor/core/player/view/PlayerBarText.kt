/*
 * Player bar text as a literal string, format arguments for a view-held resource string, or
 * nothing, each optionally flagged for alternative styling.
 */
package com.gardenor.core.player.view

sealed class PlayerBarText(
    val useAlternativeTextAppearance: Boolean = false
) {
    class String(val value: kotlin.String?, useAlternativeTextAppearance: Boolean = false): PlayerBarText(useAlternativeTextAppearance)
    class Parameter(vararg val params: Any?, useAlternativeTextAppearance: Boolean = false): PlayerBarText(useAlternativeTextAppearance)
    object None: PlayerBarText()
}
