package com.gardenor.core.recycler.listeners;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for more items when the last visible item comes within the threshold of the end of the
 * list.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;
    private final int mThreshold;

    public EndlessRecyclerOnScrollListener(@NonNull final LinearLayoutManager layoutManager, final int threshold) {
        mLayoutManager = layoutManager;
        mThreshold = threshold;
    }

    public abstract void loadMore();

    /**
     * True when the last visible position is within the threshold of the last item.
     */
    protected boolean canLoadMore(final RecyclerView view) {
        final int totalItemCount = mLayoutManager.getItemCount();
        final int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        return totalItemCount > 0 && lastVisible >= 0 && lastVisible + mThreshold >= totalItemCount - 1;
    }

    public void checkLoadMore(final RecyclerView view) {
        if (canLoadMore(view)) {
            loadMore();
        }
    }

    @Override
    public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);
        checkLoadMore(recyclerView);
    }
}
