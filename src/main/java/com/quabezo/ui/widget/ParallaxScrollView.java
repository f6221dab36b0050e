/*
 * A scroll view that shifts the first nbParallaxViews children of the child with id container down
 * by a share of the scroll offset, so they rise more slowly than the content. The container is
 * looked up in onFinishInflate, so before that or without such a child, scrolling has no parallax
 * effect. nbParallaxViews starts at 0, which also keeps the effect off until it is set.
 */
package com.quabezo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quabezo.R;

import app.styles.ResourceIds;

public class ParallaxScrollView extends ObservableScrollView {

    private int nbParallaxViews;
    /**
     * Divides the scroll offset; 1.0 unless the attribute or setParallax gives another value.
     */
    private float parallaxFactor = 1.0f;
    private boolean parallaxActive, parallaxDisabled;
    private ViewGroup container;

    public ParallaxScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ParallaxScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.parallaxScrollView);
            parallaxFactor = a.getFloat(0, 1.0f);
            a.recycle();
        }
    }

    public boolean hasParallaxViews() {
        return nbParallaxViews > 0;
    }

    /**
     * Returns null unless the container has more children than there are parallax views.
     */
    public View getLastParallaxedView() {
        View lastParallaxedView = null;
        if (nbParallaxViews != 0 && container != null && container.getChildCount() > nbParallaxViews) {
            lastParallaxedView = container.getChildAt(nbParallaxViews - 1);
        }
        return lastParallaxedView;
    }

    public float getParallax() {
        return parallaxFactor;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.container);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        parallaxActive = false;
        if (!parallaxDisabled && container != null && hasParallaxViews()) {
            View notCoveredView = null;
            for (int i = nbParallaxViews; i < container.getChildCount() && notCoveredView == null; i++) {
                notCoveredView = container.getChildAt(i);
                if (notCoveredView != null && notCoveredView.getVisibility() != VISIBLE) {
                    notCoveredView = null;
                }
            }

            int coveredViewsHeight = 0;
            for (int i = 0; i < nbParallaxViews && i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                // With factor 2 and scroll 300, each view is shifted down 150, so on screen it
                // rises 150 while the content rises 300.
                view.setTranslationY(t * 1.0f / parallaxFactor);
                coveredViewsHeight += view.getHeight();
            }

            // True while the parallax views' combined height still covers the scroll offset.
            parallaxActive = coveredViewsHeight >= t;
        }
    }

    public void setDisableParallax(boolean disabled) {
        parallaxDisabled = disabled;
    }

    public void setNbParallaxViews(int nbParallaxViews) {
        this.nbParallaxViews = nbParallaxViews;
        // Updates the flag at once instead of waiting for the next scroll.
        this.parallaxActive = hasParallaxViews();
    }

    public void setParallax(float parallaxFactor) {
        this.parallaxFactor = parallaxFactor;
    }
}
