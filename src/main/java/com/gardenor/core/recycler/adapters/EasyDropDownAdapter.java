/*
 * Expandable-row adapter that keeps open and closed state by position across rebinding. Holders
 * report onOpen and onClose, which update mExpandableViewsPositions, and onBindData restores each
 * holder from that set. open and close queue a one-shot request and rebind the row, which applies
 * the request during binding. Unless multiple expansion is enabled, collapsePreviousView closes
 * the last expanded holder when another one expands.
 */
package com.gardenor.core.recycler.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.core.recycler.interfaces.EasyDatasource;
import com.gardenor.core.recycler.models.DataContainer;
import com.gardenor.core.recycler.views.EasyRecyclerContainerView;
import com.gardenor.core.recycler.views.viewholders.EasyDropDownViewHolder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NotifyDataSetChanged")
public abstract class EasyDropDownAdapter<T> extends EasyDefaultAdapter<T, EasyDropDownViewHolder<T>>
        implements EasyDropDownViewHolder.CollapsePreviousViewInterface<T>, EasyDropDownViewHolder.OnItemClickListener<T> {

    //Settings
    private boolean mMultipleExpandableViews = false;

    //State
    private EasyDropDownViewHolder<T> mPreviousExpandedView;
    /**
     * Positions currently expanded, passed to bind so recycled holders come back open; the getter
     * and setter share this set by reference.
     */
    private Set<Integer> mExpandableViewsPositions = new HashSet<>();
    /**
     * Pending one-shot requests from close and open, each consumed by the next bind of that
     * position.
     */
    private Set<Integer> mCloseViewsPositions = new HashSet<>();
    private Set<Integer> mOpenViewsPositions = new HashSet<>();

    private EasyDropDownViewHolder.OnItemClickListener<T> onItemClickListener;

    public EasyDropDownAdapter(Context context, EasyDatasource adapterInterface) {
        super(context, adapterInterface);
    }

    @Override
    public void collapsePreviousView(EasyDropDownViewHolder<T> expandedView) {
        if (!mMultipleExpandableViews) {
            // The same holder expanding again is ignored and a holder already closed is not closed
            // twice; the new holder is remembered even when nothing was closed.
            if (mPreviousExpandedView != null && mPreviousExpandedView != expandedView) {
                if (mPreviousExpandedView.isExpanded()) {
                    mPreviousExpandedView.close();
                }
            }
            mPreviousExpandedView = expandedView;
        }
    }

    public Set<Integer> getExpandableViewsPositions() {
        return mExpandableViewsPositions;
    }

    /**
     * Return if recycler view should scroll on position when view holder was open
     */
    public boolean scrolRecyclerViewWhenViewHolderOpened() {
        return true;
    }

    @Override
    @SuppressFBWarnings("NP_METHOD_PARAMETER_TIGHTENS_ANNOTATION")
    protected void onBindData(@NonNull EasyDropDownViewHolder<T> holder, @NonNull DataContainer container, int viewType, int position) {

        //Setup the holder when binding
        holder.bind((T) container.getData(), position, mExpandableViewsPositions.contains(position));
        // position here is the container index from onBindViewHolder, that is the adapter position
        // minus the header count.
        holder.addItemClickListener(this);
        holder.setOnCollapsePreviousItem(this);
        if (this.onItemClickListener != null) {
            holder.addItemClickListener(this.onItemClickListener);
        }


        //Managed opened views
        if (mOpenViewsPositions.contains(position)) {
            // Opens the holder, makes it the remembered expanded view and drops the request, so
            // later binds of this position do not reopen it.
            holder.open();
            mPreviousExpandedView = holder;
            mOpenViewsPositions.remove(position);
        }
        if (mCloseViewsPositions.contains(position)) {
            holder.close();
            mCloseViewsPositions.remove(position);

        }

        // Update previous visible holder with the new one
        if (mPreviousExpandedView != null && mPreviousExpandedView.getViewPosition() == position) {
            mPreviousExpandedView = holder;
        }

    }

    public void setOnItemClickListener(EasyDropDownViewHolder.OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public void close(int index) {
        mCloseViewsPositions.add(index);
        // Rebinds the single row so the pending request is applied; notifyItemRangeChanged takes
        // an adapter position.
        notifyItemRangeChanged(index,1);
    }

    public void open(int index) {
        mOpenViewsPositions.add(index);
        notifyItemRangeChanged(index,1);
    }

    @Override
    protected void onBindData(@NonNull EasyDropDownViewHolder<T> holder, T data, int viewType, int position) {

    }

    @Override
    public void onOpen(@NonNull View view, Object data, int position) {
        mExpandableViewsPositions.add(position);
        // Scrolling to the opened row needs the recycler view, which is reachable only through an
        // EasyRecyclerContainerView datasource.
        if (mDatasource instanceof EasyRecyclerContainerView && scrolRecyclerViewWhenViewHolderOpened()) {
            RecyclerView recyclerView = ((EasyRecyclerContainerView) mDatasource).getRecyclerView();
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onClose(@NonNull View view, Object data, int position) {
        mExpandableViewsPositions.remove(position);
    }

    /**
     * If this property is set to false the adapter will only allow one of the view to be open at the time.
     * Else we will be able to open multiple views.
     * This property is set to false by default.
     */
    public void setMultipleExpandableViews(boolean multipleExpandableViews) {
        mMultipleExpandableViews = multipleExpandableViews;
    }

    public void setExpandableViewsPositions(Set<Integer> expandedViewsPosition) {
        // Replaces the expanded set by reference and rebinds every row so the holders match it.
        mExpandableViewsPositions = expandedViewsPosition;
        notifyDataSetChanged();
    }
}
