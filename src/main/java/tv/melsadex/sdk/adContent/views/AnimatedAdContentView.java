/*
 * Adds a height animation to AdContentView, so the view can open from 1 pixel to optimalHeight and
 * close back again. bindAdData sets the durations from the ad's value settings. expand and
 * collapse jump straight to the final state. animateExpand and animateCollapse instead change the
 * layout-params height on each frame, and they post startAnimation to the main looper.
 * inflateLayout assigns mediaContainer from the inflated layout, and animateExpand uses it.
 * Subclasses supply bindRenderer and unbindRenderer to follow the container that holds the ad, and
 * they may change hiddenVisibility and shouldHideControls.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import adapter.AdapterConfig;
import adcontent.AdContentData;
import app.util.ResourceUtils;
import logging.Logger;

/**
 * Base view for adContents data on which an animation can be triggered
 */
public abstract class AnimatedAdContentView extends AdContentView {
    /**
     * Durations are in milliseconds, as handed to Animation.setDuration. The expand default of 1
     * ms makes expanding almost instant unless ad data supplies a duration.
     */
    protected int expandDuration = 1;
    protected int collapseDuration = 500;
    protected boolean inflated = false;
    // Default hidden state is #INVISIBLE
    protected int hiddenVisibility = View.INVISIBLE;
    /**
     * Starts at 0, so the first onWidthChanged goes on unless getOrientation also returns 0.
     */
    private int lastOrientation;
    /**
     * The width last seen by onSizeChanged, starting at 0.
     */
    private int lastWidth2;

    public AnimatedAdContentView(Context context) {
        this(context, null);
    }

    public AnimatedAdContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedAdContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Negative input is ignored and the previous value stays. Zero becomes 1 ms. For example, -5
     * keeps the old value, 0 gives 1 and 750 gives 750.
     */
    private void setCollapseDuration(int collapseDuration) {
        if (collapseDuration < 0) {
            return;
        }

        this.collapseDuration = collapseDuration;

        this.collapseDuration = collapseDuration == 0 ? 1 : collapseDuration;
    }

    /**
     * Same rules as setCollapseDuration: negative input is ignored and zero is raised to 1 ms.
     */
    private void setExpandDuration(int expandDuration) {
        if (expandDuration < 0) {
            return;
        }

        this.expandDuration = expandDuration;

        this.expandDuration = expandDuration == 0 ? 1 : expandDuration;
    }

    public boolean isInflated() {
        return inflated;
    }

    /**
     * Closes at once, with no animation, and lets the screen turn off again.
     */
    public void collapse() {
        setVisibility(hiddenVisibility);
        setKeepScreenOn(false);

        // A height of 1 rather than 0 matches the floor that both animations keep.
        super.setDimensions(1, mediaContainerOptimalHeight);
    }

    /**
     * Opens at once to optimalHeight and keeps the screen on while the ad shows.
     */
    public void expand() {
        setKeepScreenOn(true);
        setVisibility(View.VISIBLE);

        super.setDimensions(optimalHeight, mediaContainerOptimalHeight);
    }

    /**
     * Call this before animateExpand, because animateExpand dereferences mediaContainer without a
     * null check.
     */
    public void inflateLayout() {
        // Initially hide that view until ad is available
        setVisibility(hiddenVisibility);

        setKeepScreenOn(true);

        // Inflating with this view as root attaches the layout to it, so the returned root is this
        // view itself.
        final ViewGroup rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate
                (ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_ad_view"), this);

        mediaContainer = (FrameLayout) rootView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_VideoContainerFrameLayout"));
        setControlViews(rootView);

        requestLayout();

        // isInflated reports this flag, and release clears it.
        inflated = true;
    }

    /**
     * Starts following the ad's renderer (the list, scroll view or web view holding the ad).
     */
    public abstract void bindRenderer(ViewGroup container, AdapterConfig adapterConfig);

    /**
     * Stops following the renderer given to bindRenderer.
     */
    public abstract void unbindRenderer();

    @Override
    public void setFullScreenViewHierarchy() {
        Logger.logError("AnimatedNativeVideoLay", "setFullScreenViewHierarchy is not implemented for this layout");
    }

    @Override
    public void release() {
        super.release();
        // After release, isInflated returns false until inflateLayout runs again.
        inflated = false;
    }

    public int getCollapseDuration() {
        return collapseDuration;
    }

    public int getExpandDuration() {
        return expandDuration;
    }

    @Override
    public void bindAdData(AdContentData adData) {
        super.bindAdData(adData);

        // The settings hold seconds, which become whole milliseconds. For example, 0.8 becomes 800
        // ms, while 0.0004 truncates to 0 and the setter raises it to 1 ms.
        if (adData != null && adData.getValueSettings() != null && adData.getValueSettings().getDurations() != null) {
            setExpandDuration((int) (adData.getValueSettings().getDurations().mExpand * 1000));
            setCollapseDuration((int) (adData.getValueSettings().getDurations().mCollapse * 1000));
        }
    }

    @Override
    public void onWidthChanged() {
        super.onWidthChanged();

        // narrowRatio is recomputed only when the orientation changes. The new orientation is
        // stored before the ratio check, so a null ratio here skips the recompute until the
        // orientation changes again.
        if (lastOrientation == getOrientation()) {
            return;
        }

        lastOrientation = getOrientation();

        final boolean isLandscape = lastOrientation == Configuration.ORIENTATION_LANDSCAPE;

        // For example, a ratio of 0.75 in landscape sets narrowRatio to true, the same ratio in
        // portrait sets it to false, and 1.0 gives false in both.
        if (ratio == null) {
            return;
        }
        // Only narrow ratios shown in landscape are flagged
        narrowRatio = ratio < 0.95F && isLandscape;

        updateLayout(null);
    }

    /**
     * Only width changes reach layoutListener. Height-only changes, such as each frame of the
     * expand or collapse animation, stop here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only react when the width actually changed
        if (lastWidth2 == getWidth()) { return; }

        lastWidth2 = getWidth();

        if (layoutListener != null) {
            layoutListener.onViewWidthChanged();
        }
    }

    @Override
    public void reset(boolean releasing) {
        super.reset(releasing);

        // clearAnimation detaches the running animation, which fires onAnimationEnd. Swapping in
        // this listener first makes the view finish collapsed, and the caller's original listener
        // is no longer called.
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
    public void setRatio(float ratio) {
        super.setRatio(ratio);

        updateLayout(null);

        // The new size is applied at once only when no animation is running and the view is open
        // (taller than the 1 pixel of the collapsed state).
        if (getAnimation() == null && getHeight() > 1) {
            setDimensions(optimalHeight, mediaContainerOptimalHeight);
        }
    }

    @Override
    public void updateLayout(@Nullable View measureView) {
        super.updateLayout(measureView);
    }

    public void animateCollapse(Animation.AnimationListener listener) {
        // The controls hide at once, while the height shrinks over collapseDuration.
        setControlVisibility(View.INVISIBLE);

        Animation animation = new Animation() {
            private int currentHeight = 1;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, with optimalHeight 400, time 0.25 gives 400 - 100 = 300. Time 1.0
                // gives 0, which the floor below raises to 1.
                currentHeight = optimalHeight - (int) (optimalHeight * interpolatedTime);

                // Never let the height reach 0
                if (currentHeight <= 0) {
                    currentHeight = 1;
                }

                // On the last frame a layout is requested and the media container is hidden as
                // well.
                if (interpolatedTime == 1) {
                    getLayoutParams().height = currentHeight;
                    requestLayout();

                    if (mediaContainer != null) {
                        mediaContainer.setVisibility(View.INVISIBLE);
                    }
                } else {
                    getLayoutParams().height = currentHeight;

                    requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(collapseDuration);
        animation.setAnimationListener(listener);

        // Posting puts startAnimation on the main thread even when this is called elsewhere, and
        // the animation starts after the current message.
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startAnimation(animation);
            }
        });
    }

    public void animateExpand(Animation.AnimationListener listener) {
        // The view becomes visible before the first frame so that it can grow from 1 pixel. When
        // shouldHideControls is true, mediaContainer stays invisible until the first frame.
        setVisibility(View.VISIBLE);
        final boolean hideForReadTop = shouldHideControls();

        if (hideForReadTop) {
            mediaContainer.setVisibility(INVISIBLE);
        } else {
            mediaContainer.setVisibility(VISIBLE);
        }

        Animation a = new Animation() {
            private int currentHeight = 1;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, with optimalHeight 400, time 0 gives 0, which the floor raises to
                // 1, time 0.5 gives 200 and time 1.0 gives 400.
                currentHeight = (int) (optimalHeight * interpolatedTime);

                // Never let the height reach 0
                if (currentHeight <= 0) {
                    currentHeight = 1;
                }

                getLayoutParams().height = currentHeight;

                // isShown is also false while any ancestor is hidden, so this may set VISIBLE on
                // more than one frame.
                if (hideForReadTop && !mediaContainer.isShown()) {
                    mediaContainer.setVisibility(VISIBLE);
                }

                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(expandDuration);
        a.setAnimationListener(listener);

        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startAnimation(a);
            }
        });

        // Invalidating the root redraws the hierarchy after the visibility changes above.
        View rootView = this.getRootView();
        if (rootView != null) {
            rootView.invalidate();
        }
    }

    /**
     * Hook for subclasses. Returning true holds the media container back until the expand
     * animation's first frame.
     */
    protected boolean shouldHideControls() {
        return false;
    }

    public boolean hasValidSize() {
        // A media-container height of 0 counts as valid, but the view height must be positive.
        return mediaContainerOptimalHeight >= 0 && optimalHeight > 0;
    }


}
