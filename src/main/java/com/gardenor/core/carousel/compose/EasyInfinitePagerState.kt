package com.gardenor.core.carousel.compose

import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.accompanist.pager.PagerState

/**
 * State of an [EasyInfinitePager].
 */
@Stable
class EasyInfinitePagerState internal constructor(
    dataCount: Int,
    val innerState: PagerState,
) {

    /**
     * Count of real items, backed by Compose state so readers recompose when it changes, and
     * settable only inside the module. Inner pager indexes are reduced modulo this count: inner
     * page 7 with 3 items maps to 1. A count of zero reports page 0 rather than dividing by zero.
     * The scroll methods pass their page straight through, so they take inner indexes, not wrapped
     * ones.
     */
    var dataCount by mutableStateOf(dataCount)
        internal set

    /**
     * The index of the currently selected page, wrapped around the data count.
     */
    val currentPage: Int get() = if (dataCount == 0) 0 else innerState.currentPage % dataCount

    /**
     * The offset of the current page from the centre, as a percentage of the page size.
     */
    val currentPageOffset: Float get() = innerState.currentPageOffset

    /**
     * Animate (smooth scroll) to the given page to the middle of the viewport.
     *
     * @param page the page to animate to. Must be >= 0.
     * @param pageOffset an offset from the center of [page], as a fraction of the page size.
     * For example, `+0.5` will scroll to the page such that the end of the page is centered. A
     * value of `-0.25` will scroll to the page such that it's start is centered in the middle of
     * the viewport.
     */
    suspend fun animateScrollToPage(
        @IntRange(from = 0) page: Int,
        @FloatRange(from = -1.0, to = 1.0) pageOffset: Float = 0f,
    ) = innerState.animateScrollToPage(page, pageOffset)


    /**
     * Instantly brings the item at [page] to the middle of the viewport.
     *
     * @param page the page to snap to. Must be >= 0.
     * @param pageOffset an offset from the center of [page], as a fraction of the page size.
     * For example, `+0.5` will scroll to the page such that the end of the page is centered. A
     * value of `-0.25` will scroll to the page such that it's start is centered in the middle of
     * the viewport.
     */
    suspend fun scrollToPage(
        @IntRange(from = 0) page: Int,
        @FloatRange(from = -1.0, to = 1.0) pageOffset: Float = 0f,
    ) = innerState.scrollToPage(page, pageOffset)

    /**
     * Provides access to the [InteractionSource] that is being used for dragging the pager.
     */
    val interactionSource: InteractionSource
        get() = innerState.interactionSource
}
