/*
 * CoordinatorLayout behavior that hides or shows its view by animating translationY during
 * vertical nested scrolls. Each pre-scroll with a nonzero dy calls the scroll listener and, when
 * the direction calls for the other state, setHidden. setHidden animates to the matching offset
 * and reports real visibility changes to the visibility listener. setEnabled(false) stops both the
 * nested scroll handling and the pre-scroll reaction.
 */
package com.gardenor.core.ads.scrollup;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Slides its view out of the screen bottom while the content scrolls on, and back in when it
 * scrolls the other way. Hidden, the view is moved down by hiddenOffset pixels; shown, by
 * shownOffset. With reverse set, the directions swap.
 */
public class ShyOnVerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public interface OnScrollListener {
        void onScroll();
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Both offsets are translationY targets for the animation, not deltas.
     */
    private final int mHiddenOffset;
    private final int mShownOffset;
    private final boolean mReverse;
    private final boolean mTablet;
    private boolean mEnabled = true;
    /**
     * Starts false, so the view is taken as shown; no translation is applied until the first
     * setHidden call.
     */
    private boolean mHidden;
    private OnScrollListener mOnScrollListener;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    public ShyOnVerticalScrollingBehavior(int hiddenOffset, int shownOffset, boolean reverse, boolean tablet) {
        mHiddenOffset = hiddenOffset;
        mShownOffset = shownOffset;
        mReverse = reverse;
        mTablet = tablet;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    /**
     * The running animation is always cancelled and restarted, even when the state is unchanged;
     * only a real change reaches the visibility listener, with visible equal to !hidden.
     */
    public void setHidden(@NonNull V child, boolean hidden) {
        boolean changed = mHidden != hidden;
        mHidden = hidden;
        child.animate().cancel();
        child.animate().translationY(hidden ? mHiddenOffset : mShownOffset).start();
        if (changed && mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChanged(!hidden);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        // A disabled behavior declines the nested scroll, so no pre-scroll calls arrive for that
        // gesture.
        return mEnabled && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        if (!mEnabled || dy == 0) {
            return;
        }
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll();
        }
        // Exclusive-or of direction and reverse. dy > 0 with reverse false gives hide = true; the
        // same dy with reverse true gives hide = false.
        boolean hide = (dy > 0) != mReverse;
        // Skips setHidden while the state already matches, so the animation is not restarted on
        // every scroll step.
        if (hide != mHidden) {
            setHidden(child, hide);
        }
    }
}
