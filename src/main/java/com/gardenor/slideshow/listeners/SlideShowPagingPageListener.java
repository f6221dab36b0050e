package com.gardenor.slideshow.listeners;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gardenor.slideshow.interfaces.SlideshowFragmentInterface;

/**
 * Asks the host for the next page when the pager reaches a page close to its end, like
 * SlideShowPagingScrollListener does for the grid.
 */
public class SlideShowPagingPageListener extends ViewPager.SimpleOnPageChangeListener {

    /**
     * Load once the selected page is within five of the end. With 20 pages, page 15 or later
     * triggers it.
     */
    private static final int THRESHOLD = 5;

    private final SlideshowFragmentInterface mInterface;
    private final ViewPager mViewPager;

    public SlideShowPagingPageListener(SlideshowFragmentInterface inter, ViewPager viewPager) {
        mInterface = inter;
        mViewPager = viewPager;
    }

    @Override
    public void onPageSelected(int position) {
        final PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter != null && !mInterface.isLoadingNextPage() && mInterface.isPageable()
                && position >= adapter.getCount() - THRESHOLD) {
            mInterface.loadNextPage();
        }
    }
}
