/*
 * Horizontal pager of the panels. While locked it declines both touch interception and touch
 * handling, so swipes do nothing but setCurrentItem calls still page it.
 */
package com.gardenor.core.ads.immersive.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The horizontal pager of the panels; swiping can be locked (the buttons still page it).
 */
public class EasyImmersiveViewPager extends ViewPager {
    /**
     * Starts false, so swiping works until setPagingLocked(true).
     */
    private boolean mPagingLocked;

    public EasyImmersiveViewPager(Context context) {
        super(context);
    }

    public EasyImmersiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingLocked(boolean pagingLocked) {
        mPagingLocked = pagingLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while locked leaves the touch stream to the children instead of starting
        // a drag.
        return !mPagingLocked && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while locked consumes no event, so no drag ever begins.
        return !mPagingLocked && super.onTouchEvent(ev);
    }
}
