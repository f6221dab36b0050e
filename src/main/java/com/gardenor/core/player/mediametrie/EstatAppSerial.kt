package com.gardenor.core.player.mediametrie

/**
 * The Médiamétrie serial of the app, sent with each streaming measurement.
 */
data class EstatAppSerial(val serial: String)
