/*
 * Lays out a grid that holds one inserted ad row. The ad position spans the whole row. Every other
 * position is answered by the wrapped lookup, with positions after the ad reduced by one so the
 * wrapped lookup sees the numbering it had before the ad was added. The cache settings go to the
 * wrapped lookup and are not kept here.
 */
package app.melsadex.ad;

import androidx.recyclerview.widget.GridLayoutManager;

public class AdSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private GridLayoutManager.SpanSizeLookup wrapped;
    private int adPosition;
    private GridLayoutManager gridLayoutManager;

    public AdSpanSizeLookup(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup wrapped, int adPosition){
        super();
        this.wrapped = wrapped;
        this.adPosition = adPosition;
        this.gridLayoutManager = gridLayoutManager;
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        if(position == adPosition) {
            // The wrapped lookup has no entry for the ad row, so the base class computes its index
            // from getSpanSize below, which gives the ad the full width.
            return super.getSpanIndex(position, spanCount);
        }
        if(position > adPosition) {
            return wrapped.getSpanIndex(position - 1, spanCount);
        }
        return wrapped.getSpanIndex(position, spanCount);
    }

    @Override
    public int getSpanGroupIndex(int adapterPosition, int spanCount) {
        if(adapterPosition == adPosition) {
            // The group of the ad row is also computed by the base class from getSpanSize, not by
            // the wrapped lookup.
            return super.getSpanGroupIndex(adapterPosition, spanCount);
        }
        if(adapterPosition > adPosition) {
            return wrapped.getSpanGroupIndex(adapterPosition - 1, spanCount);
        }
        return wrapped.getSpanGroupIndex(adapterPosition, spanCount);
    }

    @Override
    public int getSpanSize(int position) {

        if(adPosition == position) {
            // Example: with a span count of 3 the ad takes all 3 columns, so it sits alone on its
            // row.
            return gridLayoutManager.getSpanCount();
        }
        if(adPosition < position) {
            return wrapped.getSpanSize(position - 1);
        }
        return wrapped.getSpanSize(position);
    }

    @Override
    public boolean isSpanIndexCacheEnabled() {
        return wrapped.isSpanIndexCacheEnabled();
    }

    @Override
    public void setSpanIndexCacheEnabled(boolean cacheSpanIndices) {
        wrapped.setSpanIndexCacheEnabled(cacheSpanIndices);
    }

    @Override
    public void invalidateSpanIndexCache() {
        wrapped.invalidateSpanIndexCache();
    }
}
