/*
 * Draws a copy of the nearest row of the adapter's pinned view type over the top of the list on
 * each draw pass, using a private view holder that the adapter creates and binds but that never
 * joins the RecyclerView's children. The holder is rebound and re-measured only when the pinned
 * position changes, and an adapter data observer clears the cached position on any data change so
 * the next frame rebinds. Observer registration follows whichever adapter is currently set on the
 * list.
 */
package com.gardenor.core.recycler.decorations;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.core.recycler.adapters.EasyAdapter;

/**
 * Draws the last row of the adapter's pinned view type above the first visible row, so it stays
 * at the top while the list scrolls. The next pinned row pushes it up.
 */
public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Kept across frames and recreated only when the pinned view type differs from that of the
     * held holder.
     */
    private RecyclerView.ViewHolder mPinnedHolder;
    /**
     * Adapter position last bound into mPinnedHolder; NO_POSITION forces a rebind on the next
     * draw.
     */
    private int mPinnedPosition = RecyclerView.NO_POSITION;
    private RecyclerView.Adapter<?> mObservedAdapter;
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            mPinnedPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
            mPinnedPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
            mPinnedPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
            mPinnedPosition = RecyclerView.NO_POSITION;
        }

        @Override
        public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount) {
            mPinnedPosition = RecyclerView.NO_POSITION;
        }
    };

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onDrawOver(@NonNull final Canvas c, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        // Only EasyAdapter exposes getPinnedViewType, and with no children there is no first row
        // to pin against.
        if (!(parent.getAdapter() instanceof EasyAdapter) || parent.getChildCount() == 0) {
            return;
        }
        final EasyAdapter adapter = (EasyAdapter) parent.getAdapter();
        // Moves the observer to the new adapter so the old one stops notifying this decoration,
        // and forgets the old binding.
        if (mObservedAdapter != adapter) {
            if (mObservedAdapter != null) {
                mObservedAdapter.unregisterAdapterDataObserver(mObserver);
            }
            adapter.registerAdapterDataObserver(mObserver);
            mObservedAdapter = adapter;
            mPinnedPosition = RecyclerView.NO_POSITION;
        }
        final int pinnedType = adapter.getPinnedViewType();
        final int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        // A type of 0 means no pinning; NO_POSITION covers a first child that is being removed or
        // is not yet laid out.
        if (pinnedType == 0 || firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int headerPosition = RecyclerView.NO_POSITION;
        // Walks back from the first visible row to the nearest pinned row; with pinned rows at 0
        // and 7, a first row of 12 gives 7 and a first row of 5 gives 0.
        for (int i = firstPosition; i >= 0; i--) {
            if (adapter.getItemViewType(i) == pinnedType) {
                headerPosition = i;
                break;
            }
        }
        if (headerPosition == RecyclerView.NO_POSITION) {
            return;
        }
        if (mPinnedHolder == null || mPinnedHolder.getItemViewType() != pinnedType) {
            mPinnedHolder = adapter.createViewHolder(parent, pinnedType);
            mPinnedPosition = RecyclerView.NO_POSITION;
        }
        final View header = mPinnedHolder.itemView;
        if (mPinnedPosition != headerPosition) {
            adapter.bindViewHolder(mPinnedHolder, headerPosition);
            mPinnedPosition = headerPosition;
            final ViewGroup.LayoutParams lp = header.getLayoutParams();
            // A fixed positive height is measured exactly; wrap or match heights are measured up
            // to the list's own height.
            final int height = lp != null && lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), height);
            // Laid out at the origin; the canvas translation below sets where it appears.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        // The next pinned row pushes the drawn header up.
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == pinnedType) {
                // For a 60 px header and the next pinned row's top at 40, the offset is 40 - 60 =
                // -20, drawing the header 20 px higher; at a top of 60 or more there is no shift.
                if (child.getTop() < header.getHeight()) {
                    offset = child.getTop() - header.getHeight();
                }
                break;
            }
        }
        // Saving and restoring keeps the translation from affecting later drawing on the same
        // canvas.
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }
}
