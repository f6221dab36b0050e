/*
 * A RecyclerView view holder whose item has a header and a hidden part; tapping the header
 * animates the item's height between the header height alone and header plus hidden part. bind
 * stores the item data and position as view tags and sets the start state without animation, and
 * the listeners later read those tags back. onClick first lets an optional collapse callback close
 * another item, then starts the animation. A static click flag ignores further taps until the
 * running animation ends, and recycling is turned off while it runs.
 */
package com.gardenor.core.recycler.views.viewholders;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.core.recycler.R;
import com.gardenor.util.animation.AnimationUtil;
import com.gardenor.util.collection.IterUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class EasyDropDownViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Tag keys for the data and position that bind stores on itemView; getViewData,
     * getViewPosition and both animation listeners read them back, so these only make sense after
     * bind.
     */
    public static final int DATA = R.id.easy_drop_down_data;
    public static final int POSITION = R.id.easy_drop_down_position;
    private static final int ANIMATION_DURATION = 300;
    /**
     * Static, so every instance shares it: while one holder animates, taps on all holders are
     * ignored until an animation end calls enableClick.
     */
    private static boolean canClick = true;
    private WeakReference<CollapsePreviousViewInterface> mCollapsePreviousViewInterface;
    /**
     * Listeners are held weakly, so a collected listener is skipped rather than called;
     * addItemClickListener filters duplicates.
     */
    private ArrayList<WeakReference<OnItemClickListener<T>>> mOnItemExpandedListeners = new ArrayList<>();
    private boolean isExpanded = false;
    /**
     * Runs when the collapse animation ends: it hides the hidden part, reopens taps and recycling,
     * then reports onClose to each live listener.
     */
    private Animator.AnimatorListener closeAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            getItemHiddenPart().setVisibility(View.GONE);
            enableClick();

            if(!isRecyclable())
                setIsRecyclable(true);

            if(!IterUtil.isEmpty(mOnItemExpandedListeners)) {
                for(WeakReference<OnItemClickListener<T>> listener : mOnItemExpandedListeners) {
                    if(listener.get() != null) {
                        // The position tag is unboxed here, so this needs bind to have set
                        // POSITION first.
                        listener.get().onClose(itemView, (T) itemView.getTag(DATA), (int) itemView.getTag(POSITION));
                    }
                }
            }
        }
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    /**
     * Runs when the expand animation ends; it mirrors the collapse listener but keeps the hidden
     * part shown and reports onOpen.
     */
    private Animator.AnimatorListener expandAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            getItemHiddenPart().setVisibility(View.VISIBLE);
            enableClick();

            if(!isRecyclable())
                setIsRecyclable(true);

            if(!IterUtil.isEmpty(mOnItemExpandedListeners)) {
                for(WeakReference<OnItemClickListener<T>> listener : mOnItemExpandedListeners) {
                    if(listener.get() != null) {
                        listener.get().onOpen(itemView, (T) itemView.getTag(DATA), (int) itemView.getTag(POSITION));
                    }
                }
            }
        }
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public EasyDropDownViewHolder(View itemView) {
        super(itemView);
    }

    public interface CollapsePreviousViewInterface<T> {
        void collapsePreviousView(EasyDropDownViewHolder<T> collapsableViewHolder);
    }

    public interface OnItemClickListener<T> {
        void onClose(View view, T data, int position);
        void onOpen(View view, T data, int position);
    }

    protected abstract View getItemHeader();
    protected abstract View getItemHiddenPart();
    protected abstract void bindData(T data, int position);
    protected abstract void updateViewOnToggle(boolean isExpanded);

    public synchronized void disableClick() {
        canClick = false;
    }

    public synchronized void enableClick() {
        canClick = true;
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /**
     * Leaves the hidden part INVISIBLE as a side effect; setIsExpanded sets it VISIBLE right after
     * measuring.
     */
    private int getHiddenViewHeight() {
        getItemHiddenPart().setVisibility(View.INVISIBLE);
        return getViewHeight(getItemHiddenPart());
    }

    private int getItemViewWidth() {
        // Passing UNSPECIFIED for both specs measures the item at its natural width, which
        // getViewHeight then uses as an exact width.
        itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return itemView.getMeasuredWidth();
    }

    public T getViewData() {
        return (T) itemView.getTag(DATA);
    }

    public int getViewPosition() {
        return (int) itemView.getTag(POSITION);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before any work, and only an animation end sets it again, so a
        // second tap during the animation does nothing.
        if(canClick) {
            disableClick();
            // Only when expanding: the callback gets this holder so it can collapse another open
            // item first.
            if(!isExpanded && mCollapsePreviousViewInterface != null && mCollapsePreviousViewInterface.get() != null)
                mCollapsePreviousViewInterface.get().collapsePreviousView(this);
            setIsExpanded(!isExpanded);
        }
    }

    public void bind(T data, int position, boolean isExpanded) {
        itemView.setTag(DATA, data);
        itemView.setTag(POSITION, position);
        getItemHeader().setOnClickListener(this);
        // Sets the flag and lets the subclass update the header, then shows or hides the hidden
        // part at once, with no animation.
        updateHeaderViewAndState(isExpanded);
        getItemHiddenPart().setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        bindData(data, position);
    }

    public void addItemClickListener(OnItemClickListener<T> listener) {
        // Compares with equals against live referents only, so a listener whose reference was
        // collected can be added again.
        if(!containsListener(listener)) {
            mOnItemExpandedListeners.add(new WeakReference<>(listener));
        }
    }

    public void close() {
        setIsExpanded(false);
    }

    public boolean containsListener(OnItemClickListener<T> listener) {
        for(WeakReference<OnItemClickListener<T>> onItemExpandedListener : mOnItemExpandedListeners) {
            if(onItemExpandedListener.get() != null && onItemExpandedListener.get().equals(listener))
                return true;
        }
        return false;
    }

    protected int getAnimationDuration() {
        return ANIMATION_DURATION;
    }

    /**
     * Measures at the item's width as an exact width with unbounded height, giving the height the
     * view wants at that width.
     */
    private int getViewHeight(View view) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(getItemViewWidth(),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public void open() {
        setIsExpanded(true);
    }

    public void setOnCollapsePreviousItem(CollapsePreviousViewInterface collapsePreviousViewInterface) {
        mCollapsePreviousViewInterface = new WeakReference<>(collapsePreviousViewInterface);
    }

    /**
     * Example: header 48 px and hidden part 120 px; expanding animates itemView from 48 to 168 px,
     * and collapsing from 168 to 48, over getAnimationDuration() ms (300 by default).
     */
    private void setIsExpanded(boolean isExpanded) {
        updateHeaderViewAndState(isExpanded);

        // Each listener's onAnimationEnd turns recycling back on, so the holder is not reused
        // mid-animation.
        setIsRecyclable(false);

        final int hiddenViewHeight = getHiddenViewHeight();
        final int headerHeight = getViewHeight(getItemHeader());
        // The hidden part is made visible for both directions so it stays drawn while the height
        // changes; the collapse listener sets GONE at the end.
        getItemHiddenPart().setVisibility(View.VISIBLE);

        Animator expandableAnimator = isExpanded ?
                AnimationUtil.createHeightAnimator(itemView, headerHeight, headerHeight + hiddenViewHeight, getAnimationDuration(), expandAnimatorListener, null) :
                AnimationUtil.createHeightAnimator(itemView, headerHeight + hiddenViewHeight, headerHeight, getAnimationDuration(), closeAnimationListener, null);
        expandableAnimator.start();
    }

    private void updateHeaderViewAndState(boolean isExpanded) {
        this.isExpanded = isExpanded;
        updateViewOnToggle(isExpanded);
    }
}
