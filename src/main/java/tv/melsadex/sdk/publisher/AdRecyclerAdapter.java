/*
 * Adapts the wrapped-adapter hooks of BaseRecyclerAdAdapter to a smaller set of overridable
 * methods, so subclasses supply only the item count, the views and the binding. Most hooks are
 * final and forward directly to countItems, itemIdOf, itemTypeOf, bindItem, createItem and the
 * attach and detach callbacks, while notifyChanged maps to notifyDataSetChanged.
 */
package tv.melsadex.sdk.publisher;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.melsadex.ad.BaseRecyclerAdAdapter;

public abstract class AdRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends BaseRecyclerAdAdapter<VH> {

    @Override
    public final void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public final int getWrappedCount() {
        return countItems();
    }

    @Override
    public final long getWrappedItemId(int position) {
        return itemIdOf(position);
    }

    @Override
    public final int getWrappedViewType(int position) {
        return itemTypeOf(position);
    }

    @Override
    public final void bindWrappedViewHolder(VH holder, int index) {
        bindItem(holder, index);
    }

    @Override
    public final VH createWrappedViewHolder(ViewGroup parent, int viewType) {
        return createItem(parent, viewType);
    }

    @Override
    public final void onWrappedAttached(VH holder) {
        onViewAttached(holder);
    }

    @Override
    public final void onWrappedDetached(VH holder) {
        onViewDetached(holder);
    }

    public  abstract int countItems();

    public long itemIdOf(int position) {
        // Every position gets -1 unless a subclass overrides this to give real ids.
        return -1;
    }

    public int itemTypeOf(int position) {
        // With this default, all items share view type 0.
        return 0;
    }

    public abstract void bindItem(VH holder, int position);

    public abstract VH createItem(ViewGroup parent, int viewType);

    public void onViewAttached(VH holder) {}

    public void onViewDetached(VH holder) {}

    /**
     * The empty body is final, so subclasses cannot override invalidate, and calling it does
     * nothing here.
     */
    @Override
    public final void invalidate() {
        // force final
    }
}
