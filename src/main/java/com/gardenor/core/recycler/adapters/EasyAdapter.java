package com.gardenor.core.recycler.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base adapter of the recycler containers: scrollable headers come first, and some rows may span
 * the whole line of a grid.
 */
public abstract class EasyAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int getScrollableHeaderCount();

    /**
     * True when the row at this position takes all the spans of a grid.
     */
    public boolean isFullLine(final int position) {
        return false;
    }

    /**
     * The view type whose rows stay pinned at the top while the list scrolls; 0 for none.
     */
    public int getPinnedViewType() {
        return 0;
    }
}
