/*
 * Base class for a native ad that shows as the user scrolls and is loaded only after scrolling
 * begins. The constructor builds an EasyNativeAd in SQUARE_INSIDE format and registers this object
 * as its listener through EasyMediationNativeAdConfig. The createWith overloads choose a subclass
 * by container: ScrollView and NestedScrollView get the scroll-view variant, and CoordinatorLayout
 * gets the coordinator variant. Subclasses decide how to hide and how to arm the next load. This
 * class tracks whether the current ad has been hit, and sends load failures to the queue's fail
 * listener.
 */
package com.gardenor.core.ads.scrollup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.gardenor.core.ads.easy.nativead.EasyNativeAd;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdFormat;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory;
import com.gardenor.core.ads.google.dfp.nativead.EasyDfpNativeAdConfig;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;
import com.gardenor.core.ads.mediation.nativead.EasyMediationNativeAdConfig;
import com.gardenor.core.ads.queue.EasyAdInQueue;
import com.gardenor.core.ads.queue.EasyAdInQueueFailListener;

public abstract class EasyNativeScrollUpAd implements EasyNativeAdListener<Object>, EasyAdInQueue {

    protected EasyNativeAd mAdView;
    protected boolean mEnabled;
    /**
     * True once the current ad has been hit. It is cleared on each new load, so hitOnce reports at
     * most one hit per loaded ad.
     */
    private boolean mHitDone = false;
    private EasyAdInQueueFailListener mEasyAdInQueueFailListener;

    protected EasyNativeScrollUpAd(Context context, EasyMediationArgs mediationConfig,
                                   EasyDfpNativeAdConfig dfpConfig, EasyNativeAdViewProviderFactory providerFactory) {

        // A null factory is replaced by a default one, so the overloads that take no factory can
        // pass null.
        providerFactory = providerFactory != null ? providerFactory : new EasyNativeAdViewProviderFactory();

        mAdView = new EasyNativeAd(context);
        // Passing this object as the listener sends the ad's callbacks, such as onNativeAdLoaded
        // and onNativeAdFailed, to the methods below.
        mAdView.setConfigs(new EasyNativeAd.Configs(
                new EasyMediationNativeAdConfig(
                        mediationConfig,
                        this
                ),
                dfpConfig,
                EasyNativeAdFormat.SQUARE_INSIDE,
                providerFactory)
        );
    }

    /**
     * The overloads without a factory pass null, which the constructor turns into the default
     * factory.
     */
    public static EasyNativeScrollUpAd createWith(EasyMediationArgs mediationConfig,
                                                  EasyDfpNativeAdConfig dfpConfig, FrameLayout rootLayout, ScrollView scrollView) {
        return createWith(mediationConfig, dfpConfig, null, rootLayout, scrollView);
    }

    public static EasyNativeScrollUpAd createWith(EasyMediationArgs mediationConfig,
                                                  EasyDfpNativeAdConfig dfpConfig, EasyNativeAdViewProviderFactory providerFactory,
                                                  FrameLayout rootLayout, ScrollView scrollView) {
        return new EasyNativeScrollUpAdInScrollView(mediationConfig, dfpConfig,
                providerFactory, rootLayout, scrollView);
    }

    public static EasyNativeScrollUpAd createWith(EasyMediationArgs mediationConfig, EasyDfpNativeAdConfig dfpConfig,
                                                  FrameLayout rootLayout, NestedScrollView scrollView) {
        return createWith(mediationConfig, dfpConfig, null, rootLayout, scrollView);
    }

    public static EasyNativeScrollUpAd createWith(EasyMediationArgs mediationConfig, EasyDfpNativeAdConfig dfpConfig,
                                                  EasyNativeAdViewProviderFactory providerFactory,
                                                  FrameLayout rootLayout, NestedScrollView scrollView) {
        return new EasyNativeScrollUpAdInScrollView(mediationConfig, dfpConfig,
                providerFactory, rootLayout, scrollView);
    }

    public static EasyNativeScrollUpAd createWith(EasyMediationArgs mediationConfig,
                                                  EasyDfpNativeAdConfig dfpConfig,
                                                  CoordinatorLayout coordinatorLayout) {
        return createWith(mediationConfig, dfpConfig, null, coordinatorLayout);
    }

    public static EasyNativeScrollUpAd createWith(EasyMediationArgs mediationConfig,
                                                  EasyDfpNativeAdConfig dfpConfig,
                                                  EasyNativeAdViewProviderFactory providerFactory,
                                                  CoordinatorLayout coordinatorLayout) {
        return new EasyNativeScrollUpAdInCoordinator(mediationConfig, dfpConfig, providerFactory, coordinatorLayout);
    }

    @Override
    public void activate() {
        // Enables first, then arms the next scroll to start a load. Subclasses load only while
        // enabled.
        setEnabled(true);
        loadWhenScrollStarted();
    }

    @Override
    @CallSuper
    public void destroy() {
        // Subclasses that override this call it first and then detach the view from their
        // container.
        mAdView.destroy();
    }

    @Override
    public EasyAdInQueueFailListener getAdInQueueFailListener() {
        return mEasyAdInQueueFailListener;
    }

    public abstract void hide();

    protected void hitOnce() {
        if (!mHitDone) {
            mHitDone = true;
            mAdView.hit();
        }
    }

    public abstract void loadWhenScrollStarted();

    public void load() {
        mAdView.load();
    }

    @Override
    public void onAppEventReceived(@NonNull String customTemplateId, @NonNull String data) {

    }

    @Override
    public void onBannerAdLoaded(View adview) {

    }

    @Override
    public void onNativeAdFailed(String reason, Exception exception) {
        // A failure and having nothing to load (onNoNativeToLoad below) both report onFail to the
        // queue, if a listener is set.
        if (mEasyAdInQueueFailListener != null) {
            mEasyAdInQueueFailListener.onFail();
        }
    }

    @Override
    public void onNativeAdLoaded(Object nativeCustomFormatAd) {
        // Clearing the flag lets the next showing of a newly loaded ad count as a fresh hit.
        mHitDone = false;
    }

    @Override
    public void onNoNativeToLoad() {
        if (mEasyAdInQueueFailListener != null) {
            mEasyAdInQueueFailListener.onFail();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void setAdInQueueFailListener(EasyAdInQueueFailListener easyAdInQueueFailListener) {
        mEasyAdInQueueFailListener = easyAdInQueueFailListener;
    }

    public void setAdTarget(String target) {
        mAdView.setTarget(target);
    }

    public void setEnabled(boolean enabled) {
        // Nothing happens if the value is unchanged. Only a switch from true to false calls hide.
        if (mEnabled != enabled) {
            mEnabled = enabled;
            if (!enabled) {
                hide();
            }
        }
    }
}
