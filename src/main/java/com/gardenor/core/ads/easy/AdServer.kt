package com.gardenor.core.ads.easy

/**
 * The ad servers the easy banner and native ad can load from.
 */
enum class AdServer {
    DFP
}
