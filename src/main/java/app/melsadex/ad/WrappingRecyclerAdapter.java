package app.melsadex.ad;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ad.container.ExpandableAdapterAdContainer;

/**
 * Observers are attached to the wrapped adapter, so its change notifications carry wrapped
 * positions without the ad offset.
 */
public class WrappingRecyclerAdapter extends BaseRecyclerAdAdapter {

    @NonNull
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped;

    public WrappingRecyclerAdapter(final ExpandableAdapterAdContainer adSession,
                                   @NonNull final RecyclerView.Adapter<RecyclerView.ViewHolder> wrapped) {
        // setAdSession only stores the field, so calling it before wrapped is assigned is fine.
        setAdSession(adSession);
        this.wrapped = wrapped;
    }

    @Override
    public void notifyChanged() {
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
        wrapped.registerAdapterDataObserver(observer);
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
        // The stable-ids flag is set on the wrapped adapter, not on this one.
        wrapped.setHasStableIds(hasStableIds);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.unregisterAdapterDataObserver(observer);
    }

    /**
     * Left empty: RecyclerView has no invalidate notification to forward.
     */
    @Override
    public void invalidate() {

    }
}
