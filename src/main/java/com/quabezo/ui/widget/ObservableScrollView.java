/*
 * A scroll view that reports scroll changes to one listener, skipping a report when the new
 * position equals the previous one under ScrollPosition.equals.
 */
package com.quabezo.ui.widget;

import scroll.ScrollPosition;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.gardenor.util.view.StableScrollView;

public class ObservableScrollView extends StableScrollView {

    private ScrollPosition lastPosition;
    private OnScrollListener scrollListener;

    public ObservableScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        ScrollPosition newPosition = new ScrollPosition(l, t, oldl, oldt);
        // Compares against the last position seen, not the last one reported.
        if (scrollListener != null && !newPosition.equals(lastPosition)) {
            scrollListener.onScroll(this, newPosition.getX(), newPosition.getY());
        }
        // Recorded even without a listener, so a listener set later is compared with the current
        // position.
        lastPosition = newPosition;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {
        void onScroll(ScrollView scrollView, int scrollX, int scrollY);
    }
}
