/*
 * Makes a list of count items page without end in either direction by wrapping the accompanist
 * horizontal and vertical pagers and their indicators. Each pager reports Int.MAX_VALUE pages to
 * the inner PagerState and reduces every page index modulo count before it calls content or key.
 * The indicators draw only dataCount dots and reduce the current page the same way.
 * EasyInfinitePagerState holds the shared inner PagerState and the data count, and
 * rememberEasyInfinitePagerState keeps that count current, so a pager and its indicator given the
 * same instance follow one scroll position.
 */
@file:OptIn(ExperimentalSnapperApi::class)

package com.gardenor.core.carousel.compose

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerDefaults
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.VerticalPager
import com.google.accompanist.pager.VerticalPagerIndicator
import com.google.accompanist.pager.rememberPagerState
import dev.chrisbanes.snapper.ExperimentalSnapperApi

// The pager gets a huge page count so it seems endless; page indices are wrapped back into the data range.
@ExperimentalPagerApi
@Composable
fun EasyInfiniteHorizontalPager(
    count: Int,
    modifier: Modifier = Modifier,
    state: EasyInfinitePagerState = rememberEasyInfinitePagerState(count),
    reverseLayout: Boolean = false,
    itemSpacing: Dp = 0.dp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    flingBehavior: FlingBehavior = PagerDefaults.flingBehavior(
        state = state.innerState,
        endContentPadding = contentPadding.calculateEndPadding(LayoutDirection.Ltr),
    ),
    key: ((index: Int) -> Any)? = null,
    userScrollEnabled: Boolean = true,
    content: @Composable PagerScope.(index: Int) -> Unit,
) = HorizontalPager(
    count = if (count == 0) 0 else Int.MAX_VALUE,
    state = state.innerState,
    modifier = modifier,
    reverseLayout = reverseLayout,
    itemSpacing = itemSpacing,
    contentPadding = contentPadding,
    verticalAlignment = verticalAlignment,
    flingBehavior = flingBehavior,
    key = if (key == null) null else remember(key, count) { { page -> key(page % count) to page / count } },
    userScrollEnabled = userScrollEnabled,
) {
    // Count is never zero here, because a zero count gives the pager zero pages and this lambda
    // never runs. With count 3, page 1073741825 gives item 2. The key mapping above also pairs the
    // item's key with page / count, the lap number, so copies of one item on different laps get
    // distinct keys; page 7 gives key(1) to 2.
    content(it % count)
}

/**
 * Draws one dot per data item, not one per pager page. The mapping lambda reads dataCount each
 * time it runs instead of capturing it, so a new count set through rememberEasyInfinitePagerState
 * takes effect without rebuilding the lambda. With no items it returns 0 rather than dividing by
 * zero. Otherwise it wraps the page before the caller's pageIndexMapping sees it, so page
 * 1073741825 with 3 items becomes 2.
 */
@ExperimentalPagerApi
@Composable
fun EasyInfiniteHorizontalPagerIndicator(
    pagerState: EasyInfinitePagerState,
    modifier: Modifier = Modifier,
    pageIndexMapping: (Int) -> Int = { it },
    activeColor: Color = LocalContentColor.current.copy(LocalContentAlpha.current),
    inactiveColor: Color = activeColor.copy(alpha = ContentAlpha.disabled),
    indicatorWidth: Dp = 8.dp,
    indicatorHeight: Dp = indicatorWidth,
    spacing: Dp = indicatorWidth,
    indicatorShape: Shape = CircleShape,
) = HorizontalPagerIndicator(
    pagerState = pagerState.innerState,
    modifier = modifier,
    pageCount = pagerState.dataCount,
    pageIndexMapping = remember(pageIndexMapping, pagerState) {
        { page -> val c = pagerState.dataCount; if (c == 0) 0 else pageIndexMapping(page % c) }
    },
    activeColor = activeColor,
    inactiveColor = inactiveColor,
    indicatorWidth = indicatorWidth,
    indicatorHeight = indicatorHeight,
    spacing = spacing,
    indicatorShape = indicatorShape,
)

/**
 * Uses the same wrapping of pages and keys as the horizontal pager, laid out top to bottom. Its
 * default fling takes the end padding from the bottom content padding.
 */
@ExperimentalPagerApi
@Composable
fun EasyInfiniteVerticalPager(
    count: Int,
    modifier: Modifier = Modifier,
    state: EasyInfinitePagerState = rememberEasyInfinitePagerState(count),
    reverseLayout: Boolean = false,
    itemSpacing: Dp = 0.dp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    flingBehavior: FlingBehavior = PagerDefaults.flingBehavior(
        state = state.innerState,
        endContentPadding = contentPadding.calculateBottomPadding(),
    ),
    key: ((index: Int) -> Any)? = null,
    userScrollEnabled: Boolean = true,
    content: @Composable PagerScope.(index: Int) -> Unit,
) = VerticalPager(
    count = if (count == 0) 0 else Int.MAX_VALUE,
    state = state.innerState,
    modifier = modifier,
    reverseLayout = reverseLayout,
    itemSpacing = itemSpacing,
    contentPadding = contentPadding,
    horizontalAlignment = horizontalAlignment,
    flingBehavior = flingBehavior,
    key = if (key == null) null else remember(key, count) { { page -> key(page % count) to page / count } },
    userScrollEnabled = userScrollEnabled,
) {
    // As in the horizontal pager, count is nonzero whenever this runs, and the index handed to
    // content is always between 0 and count - 1.
    content(it % count)
}

/**
 * Vertical counterpart of the horizontal indicator, with the same per-item dot count and the same
 * zero-safe wrapped page mapping. Here the width and spacing defaults follow indicatorHeight.
 */
@ExperimentalPagerApi
@Composable
fun EasyInfiniteVerticalPagerIndicator(
    pagerState: EasyInfinitePagerState,
    modifier: Modifier = Modifier,
    pageIndexMapping: (Int) -> Int = { it },
    activeColor: Color = LocalContentColor.current.copy(LocalContentAlpha.current),
    inactiveColor: Color = activeColor.copy(alpha = ContentAlpha.disabled),
    indicatorHeight: Dp = 8.dp,
    indicatorWidth: Dp = indicatorHeight,
    spacing: Dp = indicatorHeight,
    indicatorShape: Shape = CircleShape,
) = VerticalPagerIndicator(
    pagerState = pagerState.innerState,
    modifier = modifier,
    pageCount = pagerState.dataCount,
    pageIndexMapping = remember(pageIndexMapping, pagerState) {
        { page -> val c = pagerState.dataCount; if (c == 0) 0 else pageIndexMapping(page % c) }
    },
    activeColor = activeColor,
    inactiveColor = inactiveColor,
    indicatorHeight = indicatorHeight,
    indicatorWidth = indicatorWidth,
    spacing = spacing,
    indicatorShape = indicatorShape,
)

/**
 * The wrapper is remembered per inner PagerState, not per count. dataCount is reassigned on every
 * recomposition, so a new count updates the existing wrapper and keeps the scroll state. The default
 * inner state starts on the first item at the middle of the endless range, so it scrolls both ways.
 */
@ExperimentalPagerApi
@Composable
fun rememberEasyInfinitePagerState(
    count: Int,
    state: PagerState = rememberPagerState(if (count == 0) 0 else Int.MAX_VALUE / 2 / count * count),
) = remember(state) { EasyInfinitePagerState(count, state) }.also { it.dataCount = count }
