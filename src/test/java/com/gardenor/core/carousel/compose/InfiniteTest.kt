/*
 * Composes EasyInfiniteHorizontalPager inside a Robolectric activity and advances the main looper
 * in frame-sized steps. It then drags the inner pager state by raw pixel deltas and reads
 * currentPage as an item index. The first test wraps backwards from item 0 of 5 to item 4. The
 * second drags a one-item pager with keys by half a page and expects it to compose both visible
 * pages and stay on item 0.
 */
package com.gardenor.core.carousel.compose

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import com.google.accompanist.pager.ExperimentalPagerApi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The infinite carousel opens on its first item and goes on endlessly both ways.
 */
@OptIn(ExperimentalPagerApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InfiniteTest {

    /**
     * Twenty 16 ms steps, 320 ms in all, give composition, layout and scrolling time to settle
     * before each assertion.
     */
    private fun frames() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    @Test
    fun swipingBackFromTheFirstItemShowsTheLast() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // lateinit because state is first assigned inside setContent, which only runs once the
        // view is attached by setContentView.
        lateinit var state: EasyInfinitePagerState
        val view = ComposeView(activity).apply {
            setContent {
                // The same count, 5, goes to the state and to the pager.
                state = rememberEasyInfinitePagerState(5)
                EasyInfiniteHorizontalPager(count = 5, state = state, modifier = Modifier.fillMaxSize()) {
                    Box(Modifier.fillMaxSize())
                }
            }
        }
        activity.setContentView(view)
        frames()
        // The carousel opens on item 0.
        assertEquals(0, state.currentPage)

        // The user drags one page width backwards.
        state.innerState.dispatchRawDelta(-view.width.toFloat())
        // A delta of minus one full view width moves exactly one page.
        frames()

        // One page back from item 0 of 5 wraps to item 4, so the pager has pages before the one
        // that first showed item 0.
        assertEquals(4, state.currentPage)
    }

    @Test
    fun draggingASingleItemCarouselWithKeysShowsTheItemOnBothPages() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        lateinit var state: EasyInfinitePagerState
        val view = ComposeView(activity).apply {
            setContent {
                state = rememberEasyInfinitePagerState(1)
                // The key lambda gives item 0 the key news0. During the drag both visible pages
                // show that item, and the test passes only if both compose together with this key
                // supplied.
                EasyInfiniteHorizontalPager(count = 1, state = state, modifier = Modifier.fillMaxSize(), key = { "news$it" }) {
                    Box(Modifier.fillMaxSize())
                }
            }
        }
        activity.setContentView(view)
        frames()

        // The user drags half a page forwards: the item leaves on one side and comes back on the other.
        state.innerState.dispatchRawDelta(view.width / 2f)
        frames()

        // With a single item every page maps to index 0.
        assertEquals(0, state.currentPage)
    }
}
