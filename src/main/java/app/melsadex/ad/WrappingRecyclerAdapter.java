/*
 * Gives the ad base class its items from an existing RecyclerView adapter by passing count, ids,
 * view types, holder creation, binding and window events to that adapter unchanged. The wrapped
 * adapter is observed only while this adapter has observers. It is subscribed when the first
 * observer arrives and unsubscribed after the last one leaves.
 */
package app.melsadex.ad;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ad.container.ExpandableAdapterAdContainer;

/**
 * Observers are attached to this adapter. The wrapped adapter's notifications carry positions
 * without the ad row, so each one is passed on as a whole data set change, which rebinds every
 * row through the ad offset.
 */
public class WrappingRecyclerAdapter extends BaseRecyclerAdAdapter {

    @NonNull
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;

    /**
     * A single instance is kept, so the same object that was registered on the wrapped adapter can
     * later be unregistered.
     */
    private final RecyclerView.AdapterDataObserver wrappedObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public WrappingRecyclerAdapter(final ExpandableAdapterAdContainer adSession,
                                   @NonNull final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
        setAdSession(adSession);
        this.wrapped = wrapped;
    }

    @Override
    public void notifyChanged() {
        // The notice goes through the wrapped adapter and comes back here through wrappedObserver
        // as a full change, but only while observers are registered.
        wrapped.notifyDataSetChanged();
    }

    @Override
    public int getWrappedCount() {
        return wrapped.getItemCount();
    }

    @Override
    public long getWrappedItemId(final int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public int getWrappedViewType(final int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public void bindWrappedViewHolder(RecyclerView.ViewHolder holder, final int position) {
        wrapped.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createWrappedViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // This is checked before the super call, so the wrapped adapter is subscribed once, when
        // the first observer arrives.
        if (!hasObservers()) {
            wrapped.registerAdapterDataObserver(wrappedObserver);
        }
        super.registerAdapterDataObserver(observer);
    }

    @Override
    public void onWrappedAttached(RecyclerView.ViewHolder holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public void onWrappedDetached(RecyclerView.ViewHolder holder) {
        wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Only the wrapped adapter's flag is set. This adapter's own flag stays unchanged,
        // although getItemId here still answers with the wrapped ids.
        wrapped.setHasStableIds(hasStableIds);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        // This is checked after removal, so the wrapped subscription ends only when the last
        // observer is gone.
        if (!hasObservers()) {
            wrapped.unregisterAdapterDataObserver(wrappedObserver);
        }
    }

    @Override
    public void invalidate() {

    }
}
