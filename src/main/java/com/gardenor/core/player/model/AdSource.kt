package com.gardenor.core.player.model

/**
 * Where the player's pre-roll ads come from.
 */
enum class AdSource {
    IMA
}
