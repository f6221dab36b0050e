/*
 * Scroll listener that asks the host for the next page once the last visible row comes within a
 * fixed distance of the end of the list, unless a load is already running or the host is not
 * pageable.
 */
package com.gardenor.slideshow.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.slideshow.interfaces.SlideshowFragmentInterface;

public class SlideShowPagingScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Distance from the end, in items. With 40 items a load starts once the last visible position
     * reaches 35.
     */
    private static final int THRESHOLD = 5;

    private SlideshowFragmentInterface mInterface;
    private LinearLayoutManager mLayoutManager;

    public SlideShowPagingScrollListener(SlideshowFragmentInterface inter, LinearLayoutManager layoutManager) {
        mInterface = inter;
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView list, int dx, int dy) {
        // RecyclerView also calls onScrolled with both deltas at zero after a layout pass; those
        // calls are skipped, so a check after the first layout has to be made by calling
        // checkForMore directly.
        if (dx != 0 || dy != 0)
            checkForMore();
    }

    public void checkForMore() {
        //we call to infinite load only if we are not currently retrieving data and if we are sure that there's more
        if (!mInterface.isLoadingNextPage() && mInterface.isPageable()) {
            int total = mLayoutManager.getItemCount();
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

            // findLastVisibleItemPosition gives -1 when nothing is laid out. With fewer than five
            // items this test still passes (3 items: -1 >= -2), so a load is requested.
            if (lastVisibleItem >= total - THRESHOLD)
                mInterface.loadNextPage();
        }
    }
}
