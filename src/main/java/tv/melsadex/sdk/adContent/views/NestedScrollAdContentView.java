/*
 * Puts the ad view at the top of the content of a NestedScrollView. attachTo either wraps the
 * scroll view's content in a vertical LinearLayout with this view first, or appends this view to a
 * given container and records a separate scroll view. The recorded scroll view is the measure view
 * for every updateLayout call. An AdapterPlayer follows the renderer and is told of every size
 * change.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import adapter.AdapterConfig;
import adapter.AdapterPlayer;

/**
 * View placed inside a NestedScrollView.
 * attachTo moves the scroll view's children below this view.
 */
public class NestedScrollAdContentView extends AnimatedAdContentView {
    public final static String TAG = NestedScrollAdContentView.class.getSimpleName();
    protected AdapterPlayer presenter;
    protected NestedScrollView scrollView;
    /**
     * The orientation last seen here, tracked apart from the base class's own private value.
     */
    protected int orientation;

    public NestedScrollAdContentView(Context context) {
        super(context);
    }

    /**
     * init runs before the view is added to any parent.
     */
    public void attachTo(ViewGroup nestedScrollParent, NestedScrollView scrollView) {
        super.init();

        // A NestedScrollView accepts only one direct child. The original children therefore go
        // into a wrapper, which becomes that single child.
        if (nestedScrollParent instanceof NestedScrollView) {
            LinearLayout newParent = new LinearLayout(nestedScrollParent.getContext());
            newParent.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            newParent.setOrientation(LinearLayout.VERTICAL);
            newParent.addView(this);

            for (int i = 0; i < nestedScrollParent.getChildCount(); i++) {
                View view = nestedScrollParent.getChildAt(i);
                nestedScrollParent.removeView(view);
                newParent.addView(view);
            }

            // Clears the scroll view so that the wrapper can be its only child.
            nestedScrollParent.removeAllViews();
            nestedScrollParent.addView(newParent);

            this.scrollView = (NestedScrollView) nestedScrollParent;
        } else {
            // For any other parent, the container is set to match width and wrap height, this view
            // is appended after its children, and the scrollView argument is recorded as given.
            nestedScrollParent.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            nestedScrollParent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            nestedScrollParent.addView(this);

            nestedScrollParent.requestLayout();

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
        // The first call creates the AdapterPlayer for this container, and later calls only rebind
        // it to the new config.
        if (presenter != null) {
            presenter.bind(adapterConfig);
        } else {
            presenter = new AdapterPlayer(viewGroup, adapterConfig);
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
        // The superclass acts only on width changes, while the presenter hears about every size
        // change, including the animation's height frames.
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
        // The argument is ignored, and layout is measured against scrollView, which is null until
        // attachTo runs.
        super.updateLayout(scrollView);
    }
}
