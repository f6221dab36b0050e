package com.gardenor.core.player.mediametrie

/**
 * Player events forwarded to Médiamétrie streaming measurement.
 */
enum class EstatEventType {
    PLAY,
    PAUSE,
    STOP
}
