/*
 * Places the scroll-up native ad at the bottom of a CoordinatorLayout and lets a
 * ShyOnVerticalScrollingBehavior show and hide it. The behavior's scroll callback starts one load
 * when a load is armed and the ad is enabled. Its visibility callback counts a hit when the ad
 * becomes visible. The behavior starts disabled. It is turned on by setEnabled, or when an ad
 * loads while enabled. loadWhenScrollStarted re-arms the next scroll-triggered load.
 */
package com.gardenor.core.ads.scrollup;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.gardenor.core.ads.easy.nativead.EasyNativeAd;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory;
import com.gardenor.core.ads.google.dfp.nativead.EasyDfpNativeAdConfig;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;

public class EasyNativeScrollUpAdInCoordinator extends EasyNativeScrollUpAd {

    /**
     * Armed from the start, but the first load still waits until mEnabled is true and a scroll
     * arrives.
     */
    private boolean mAdToLoad = true;
    private ShyOnVerticalScrollingBehavior<EasyNativeAd> mBehavior;
    private CoordinatorLayout mCoordinatorLayout;

    public EasyNativeScrollUpAdInCoordinator(EasyMediationArgs mediationConfig,
                                             EasyDfpNativeAdConfig dfpConfig, EasyNativeAdViewProviderFactory providerFactory,
                                             CoordinatorLayout coordinatorLayout) {
        super(coordinatorLayout.getContext(), mediationConfig, dfpConfig, providerFactory);
        Context context = coordinatorLayout.getContext();
        mCoordinatorLayout = coordinatorLayout;
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        Resources res = context.getResources();
        // Sum of three dimensions, used as the behavior's first argument. For example, 100 px
        // height, 8 px top margin and 8 px padding give 116.
        int numberOfOffsetDisplayed = res.getDimensionPixelSize(R.dimen.easy_native_ad_scroll_up_height) +
                res.getDimensionPixelSize(R.dimen.easy_native_ad_margin_top) +
                res.getDimensionPixelSize(R.dimen.easy_native_ad_padding);
        mBehavior = new ShyOnVerticalScrollingBehavior<>(numberOfOffsetDisplayed, 0, false, context.getResources().getBoolean(R.bool.easy_is_tablet));
        // Kept off until setEnabled(true) or a load while enabled turns it on.
        mBehavior.setEnabled(false);
        mBehavior.setOnScrollListener(new ShyOnVerticalScrollingBehavior.OnScrollListener() {
            @Override
            public void onScroll() {
                // Disarming before load means later scrolls do not start more loads until
                // loadWhenScrollStarted arms again.
                if (mAdToLoad) {
                    if (mEnabled) {
                        mAdToLoad = false;
                        EasyNativeScrollUpAdInCoordinator.this.load();
                    }
                }
            }
        });
        mBehavior.setOnVisibilityChangeListener(new ShyOnVerticalScrollingBehavior.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    hitOnce();
                }
            }
        });
        params.setBehavior(mBehavior);
        params.gravity = Gravity.BOTTOM;
        mCoordinatorLayout.addView(mAdView, params);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs after super.destroy, which destroys the ad view, and then removes that view from
        // the coordinator.
        mCoordinatorLayout.removeView(mAdView);
    }

    @Override
    public void hide() {
        mBehavior.setHidden(mAdView, true);
    }

    @Override
    public void loadWhenScrollStarted() {
        mAdToLoad = true;
    }

    @Override
    public void onNativeAdLoaded(Object item) {
        super.onNativeAdLoaded(item);
        // Turns the behavior on only if it is still off and the ad is enabled, so a load that
        // finishes after disabling leaves it off.
        if (!mBehavior.isEnabled() && mEnabled) {
            mBehavior.setEnabled(true);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The base call may hide the ad through mBehavior before the behavior itself is switched
        // on or off.
        mBehavior.setEnabled(enabled);
    }

    @Override
    public void onAppEventReceived(@NonNull String customTemplateId, @NonNull String data) {

    }

    @Override
    public void onBannerAdLoaded(View adview) {

    }
}
