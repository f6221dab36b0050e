package com.gardenor.core.carousel

/**
 * Adapter that can be used with an [EasyPagerStrip].
 */
@Suppress("EXPERIMENTAL_FEATURE_WARNING")
interface EasyStrippedAdapter {
    /**
     * The number of strips (stripped bullets) to create.
     */
    val stripCount: Int

    /**
     * Transforms the page position in the paged view into the matching strip position.
     * Returns the page position unchanged by default.
     */
    fun transformPagePositionForStrip(pagePosition: Int) = pagePosition
}
