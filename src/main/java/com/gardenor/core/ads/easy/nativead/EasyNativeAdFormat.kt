package com.gardenor.core.ads.easy.nativead

/**
 * The layouts a native ad can be shown in.
 */
enum class EasyNativeAdFormat {
    SQUARE_INSIDE,
    RECTANGLE_INSIDE,
    RECTANGLE_LIST,
    INTER_ARTICLE
}
