/*
 * Puts the ad view at the top of the content of a plain ScrollView, following the same attachTo
 * scheme as the nested-scroll variant. When the parent is the ScrollView itself, its content is
 * wrapped in a vertical LinearLayout that starts with this view. Otherwise this view is appended
 * to the given container, and the separate scroll view is stored for measuring. release drops the
 * scroll view and the AdapterPlayer, so the next bindRenderer builds a new one.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import adapter.AdapterConfig;
import adapter.AdapterPlayer;

/**
 * View placed inside a ScrollView.
 * attachTo moves the scroll view's children below this view.
 */
public class ScrollAdContentView extends AnimatedAdContentView {

    public final static String TAG = ScrollAdContentView.class.getSimpleName();
    protected AdapterPlayer presenter;
    protected ScrollView scrollView;
    /**
     * The orientation last seen by onWidthChanged in this class, separate from the base class's
     * private tracker.
     */
    protected int orientation;

    public ScrollAdContentView(Context context) {
        super(context);
    }

    /**
     * init is called before this view enters any hierarchy.
     */
    public void attachTo(ViewGroup scrollParent, ScrollView scrollView) {
        super.init();

        // ScrollView allows a single direct child, so the existing content is wrapped together
        // with this view in one vertical LinearLayout.
        if (scrollParent instanceof ScrollView) {
            LinearLayout newParent = new LinearLayout(scrollParent.getContext());
            newParent.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            newParent.setOrientation(LinearLayout.VERTICAL);
            newParent.addView(this);

            for (int i = 0; i < scrollParent.getChildCount(); i++) {
                View view = scrollParent.getChildAt(i);
                scrollParent.removeView(view);
                newParent.addView(view);
            }

            // Emptied so that the wrapper can be added as the ScrollView's only child.
            scrollParent.removeAllViews();
            scrollParent.addView(newParent);

            this.scrollView = (ScrollView) scrollParent;
        } else {
            // The container is made full width and wraps its height, and this view goes after the
            // children already in it.
            scrollParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            scrollParent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            scrollParent.addView(this);

            scrollParent.requestLayout();

            this.scrollView = scrollView;
        }
    }

    @Override
    public void unbindRenderer() {
        if (presenter != null) {
            presenter.unbind();
        }
    }

    @Override
    public void bindRenderer(ViewGroup viewGroup, AdapterConfig adapterConfig) {
        // Reuses the presenter if there is one. Otherwise the first call builds it for viewGroup.
        if (presenter != null) {
            presenter.bind(adapterConfig);
        } else {
            presenter = new AdapterPlayer(viewGroup, adapterConfig);
        }
    }

    @Override
    public void release() {
        super.release();

        // Once released, updateLayout measures against null until attachTo runs again.
        this.scrollView = null;

        if (presenter != null) {
            presenter.release();
            // Nulling the presenter makes the next bindRenderer create a fresh AdapterPlayer
            // instead of rebinding the released one.
            presenter = null;
        }
    }

    @Override
    public void onWidthChanged() {
        super.onWidthChanged();

        if (orientation == getOrientation()) {
            return;
        }

        orientation = getOrientation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The presenter is notified of height changes too, such as each animation frame, which the
        // base class filters out.
        super.onSizeChanged(w, h, oldw, oldh);

        if (presenter != null) {
            presenter.onSizeChanged();
        }
    }

    @Override
    public void reset(boolean releasing) {
        super.reset(releasing);

        if (getAnimation() != null) {
            getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    collapse();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            clearAnimation();
        }

    }

    @Override
    public void updateLayout(@Nullable View measureView) {
        // Whatever view is passed in, layout is measured against the stored scrollView.
        super.updateLayout(scrollView);
    }
}
