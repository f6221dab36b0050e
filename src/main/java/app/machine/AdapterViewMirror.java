/*
 * Creates one view holder per adapter item, binds it and appends its item view to a ViewGroup
 * after the children already there, then registers an observer that replays later adapter
 * notifications onto those views. mirror records the starting child index as offset, and it shares
 * that offset and the holder list with MirrorObserver, so item position i lives at child offset +
 * i. Holders are created and bound through the adapter's public createViewHolder and
 * bindViewHolder, without a RecyclerView.
 */
package app.machine;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds an adapter's item views directly to a ViewGroup, after its existing children, and keeps them in sync with the adapter.
 */
public final class AdapterViewMirror {

    /**
     * Does nothing when either argument is null. The offset is fixed here, so the mapping relies
     * on no children being inserted before the mirrored views later.
     */
    public static <VH extends RecyclerView.ViewHolder> void mirror(final ViewGroup group, final RecyclerView.Adapter<VH> adapter) {
        if (group != null && adapter != null) {
            // Index of the first mirrored view; for example, a group that already holds 2 children
            // puts item 0 at child 2.
            int offset = group.getChildCount();
            int count = adapter.getItemCount();

            List<VH> items = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                addItemView(group, adapter, items, i);
            }

            adapter.registerAdapterDataObserver(new MirrorObserver<>(group, offset, adapter, items));
        }
    }

    /**
     * Appends rather than inserts, so the holder lands at the right index only when position
     * equals items.size(), as in the initial fill and the growth branch of onChanged.
     */
    private static <VH extends RecyclerView.ViewHolder> void addItemView(final ViewGroup group, final RecyclerView.Adapter<VH> adapter, List<VH> items, int position) {
        final VH holder = adapter.createViewHolder(group, adapter.getItemViewType(position));
        items.add(holder);
        adapter.bindViewHolder(holder, position);
        group.addView(holder.itemView);
    }

    private static class MirrorObserver<VH extends RecyclerView.ViewHolder> extends RecyclerView.AdapterDataObserver {
        private ViewGroup group;
        private int offset;
        private RecyclerView.Adapter<VH> adapter;
        private List<VH> items;

        MirrorObserver(ViewGroup group, int offset, RecyclerView.Adapter<VH> adapter, List<VH> items) {
            this.group = group;
            this.offset = offset;
            this.adapter = adapter;
            this.items = items;
        }

        @Override
        public void onChanged() {
            // Rebinds every position present in both the old and new lists, then trims or grows
            // the tail; for example, 5 old and 3 new items rebind positions 0 to 2 and remove two
            // views.
            int oldCount = items.size();
            int newCount = adapter.getItemCount();
            int updatedCount = Math.min(oldCount, newCount);

            for (int i = 0; i < updatedCount; i++) {
                adapter.bindViewHolder(items.get(i), i);
            }

            if (newCount < oldCount) {
                items = new ArrayList<>(items.subList(0, newCount));
                for (int i = newCount; i < oldCount; i++) {
                    // Removes at the same index each time because each removal shifts the next
                    // surplus view down into it; with offset 2 and newCount 3 it removes child 5
                    // twice.
                    group.removeViewAt(offset + newCount);
                }
            } else if (oldCount < newCount) {
                for (int i = oldCount; i < newCount; i++) {
                    addItemView(group, adapter, items, i);
                }
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // The range must lie within items, since positions past the mirrored list make
            // items.get throw.
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                adapter.bindViewHolder(items.get(i), i);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            for (int i = positionStart; i < positionStart + itemCount; i++) {
                int type = adapter.getItemViewType(i);
                final VH holder = adapter.createViewHolder(group, type);
                // Inserting into both the list and the group at matching indices keeps child
                // offset + i paired with holder i, and each later item shifts by one.
                items.add(i, holder);
                adapter.bindViewHolder(holder, i);
                group.addView(holder.itemView, offset + i);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            List<VH> movedItems = new ArrayList<>();
            List<View> movedViews = new ArrayList<>();

            // Walks the range from its end down, so each removal leaves the lower indices
            // unchanged, and it collects items and views in the same order so movedItems.get(i)
            // stays paired with movedViews.get(i).
            for (int i = fromPosition + itemCount - 1; i >= fromPosition; i--) {
                movedItems.add(items.get(i));
                movedViews.add(group.getChildAt(offset + i));
                items.remove(i);
                group.removeViewAt(offset + i);
            }

            for (int i = 0; i < itemCount; i++) {
                items.add(toPosition + i, movedItems.get(i));
                group.addView(movedViews.get(i), offset + toPosition + i);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // Removes from the highest position down so the indices still to be removed in the
            // range stay valid.
            for (int i = positionStart + itemCount - 1; i >= positionStart; i--) {
                items.remove(i);
                group.removeViewAt(offset + i);
            }
        }
    }

}
