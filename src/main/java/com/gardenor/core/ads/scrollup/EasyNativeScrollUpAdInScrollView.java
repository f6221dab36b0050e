/*
 * Places the scroll-up native ad at the bottom of a FrameLayout and drives it from a ScrollView or
 * NestedScrollView. It listens for scroll changes through the scroll view's ViewTreeObserver.
 * Scrolling down by more than the threshold between two events slides the ad out, and starts one
 * load if none has begun. Scrolling up by more than the threshold slides it back in. Showing and
 * hiding run on one shared 400 ms ViewPropertyAnimator, and the State field tracks progress. The
 * animation end listener turns HIDING into HIDDEN and SHOWING into VISIBLE.
 */
package com.gardenor.core.ads.scrollup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory;
import com.gardenor.core.ads.google.dfp.nativead.EasyDfpNativeAdConfig;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;

public class EasyNativeScrollUpAdInScrollView extends EasyNativeScrollUpAd implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Pixels the scroll must move between two events before anything happens. For example, going
     * from 100 to 108 does nothing, while going from 100 to 111 hides the ad.
     */
    private static final int SCROLLING_SAFETY_VALUE = 10;

    private ViewPropertyAnimator mAnimator;
    private FrameLayout mContainer;
    private int mLastScrollValue;
    private boolean mScrollStarted = false;
    private View mScrollView;
    /**
     * Starts HIDDEN to match the INVISIBLE view set in init.
     */
    private State mState = State.HIDDEN;

    protected EasyNativeScrollUpAdInScrollView(EasyMediationArgs mediationConfig,
                                               EasyDfpNativeAdConfig dfpConfig,
                                               EasyNativeAdViewProviderFactory providerFactory,
                                               FrameLayout rootLayout,
                                               ScrollView scrollView) {
        super(rootLayout.getContext(), mediationConfig, dfpConfig, providerFactory);

        init(rootLayout, scrollView);
    }

    protected EasyNativeScrollUpAdInScrollView(EasyMediationArgs mediationConfig,
                                               EasyDfpNativeAdConfig dfpConfig,
                                               EasyNativeAdViewProviderFactory providerFactory,
                                               FrameLayout rootLayout,
                                               NestedScrollView scrollView) {
        super(rootLayout.getContext(), mediationConfig, dfpConfig, providerFactory);

        init(rootLayout, scrollView);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters from the observer, so scrolls after destroy no longer reach onScrollChanged.
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        mContainer.removeView(mAdView);
    }

    @Override
    public void hide() {
        hideIfNeeded();
    }

    @Override
    public void loadWhenScrollStarted() {
        // Clearing the flag lets the next downward scroll start a load.
        mScrollStarted = false;
    }

    @Override
    public void onScrollChanged() {
        // Returns before mLastScrollValue is updated, so the first event after re-enabling is
        // compared with the position from before.
        if (!mEnabled) {
            return;
        }
        int scroll = mScrollView.getScrollY();
        if (scroll > (mLastScrollValue + SCROLLING_SAFETY_VALUE)) {
            hideIfNeeded();
            if (!mScrollStarted) {
                mScrollStarted = true;
                load();
            }
        }
        // This check also runs when the down-scroll check did not, and the two ranges cannot
        // overlap. For example, last 200: a value of 215 hides, 185 shows, and 195 does neither.
        if (scroll < (mLastScrollValue - SCROLLING_SAFETY_VALUE)) {
            showIfNeeded();
        }
        // Stored on every event while enabled, so each check compares against the previous event,
        // not a total scrolled distance.
        mLastScrollValue = scroll;
    }

    private void hideIfNeeded() {
        // Skips the ad when it is already hidden or hiding, so repeated down-scrolls do not
        // restart the animation.
        if (mState != State.HIDDEN && mState != State.HIDING) {
            mState = State.HIDING;
            // Moving down by the ad's own height slides it out below the container's bottom edge.
            mAnimator.translationY(mAdView.getHeight());
        }
    }

    private void init(FrameLayout container, View scrollView) {
        mContainer = container;
        mScrollView = scrollView;

        mAnimator = mAdView.animate().setDuration(400)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mState == State.HIDING) {
                            mState = State.HIDDEN;
                            // The view becomes INVISIBLE only after the slide-out finishes.
                            mAdView.setVisibility(View.INVISIBLE);
                        } else if (mState == State.SHOWING) {
                            mState = State.VISIBLE;
                        }
                    }
                });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        mContainer.addView(mAdView, params);

        mScrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        // Starting value for the first delta, so a view that is already scrolled does not count as
        // a scroll.
        mLastScrollValue = mScrollView.getScrollY();

        mAdView.setVisibility(View.INVISIBLE);
    }

    private void showIfNeeded() {
        if (mEnabled && mState != State.SHOWING && mState != State.VISIBLE) {
            // Coming from HIDDEN, the ad first jumps to just below the edge and then slides up.
            // Coming from HIDING, it slides up from where it is now.
            if (mState == State.HIDDEN) {
                mAdView.setTranslationY(mAdView.getHeight());
            }
            // Counts a hit each time showing starts, but hitOnce reports only the first per loaded
            // ad.
            hitOnce();
            mState = State.SHOWING;
            mAdView.setVisibility(View.VISIBLE);
            mAnimator.translationY(0);
        }
    }

    enum State {
        HIDDEN,
        HIDING,
        SHOWING,
        VISIBLE
    }
}
