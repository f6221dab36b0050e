/*
 * Relays interstitial events from an adapter to the owning activity through a weak reference,
 * dropping them once the activity is collected, and tracks whether an interstitial is in progress.
 * The flag is set on load, cleared on dismissal, failure or no interstitial, saved and restored
 * across recreation, and turns into a dismissal when the app goes to the background, on a
 * UI-hidden memory trim or on destroy. The state listener is added in onStart and removed in
 * onStop.
 */
package com.gardenor.core.ads.interstitial.delegates;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter;
import com.gardenor.core.ads.interstitial.interfaces.EasyInterstitialListener;
import com.gardenor.core.ads.interstitial.interfaces.IEasyInterstitialActivity;
import com.gardenor.core.state.EasyApplicationStateListener;
import com.gardenor.core.state.EasyApplicationStateManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An interstitial delegate implements the ApplicationStateListener to automatically reset the stored
 * state when the activity is no longer in the foreground.
 *
 */
public abstract class EasyInterstitialDelegate
        implements EasyApplicationStateListener,
        EasyInterstitialListener {

    /**
     * Bundle key for the in-progress flag, written by onSaveInstanceState and read by onCreate.
     */
    private static final String INTER_IN_PROGRESS = "interInProgress";

    protected WeakReference<? extends IEasyInterstitialActivity> mActivity;
    /**
     * Taken once from the activity at construction and may be null, which onDestroy tolerates.
     */
    protected EasyInterstitialBaseAdapter mInterstitialAdapter;
    protected boolean mInterInProgress;
    /**
     * Set by the first dismissal of each loaded interstitial and cleared when the next one loads.
     * This class forwards only that first dismissal to the activity.
     */
    protected AtomicBoolean mDismissed=new AtomicBoolean(false);

    public EasyInterstitialDelegate(@NonNull IEasyInterstitialActivity activity) {
        mActivity = new WeakReference<>(activity);
        mInterstitialAdapter = activity.getInterstitialAdapter();
    }

    /**
     * With the activity collected there is nothing to ask, so showing is allowed.
     */
    @Override
    public Boolean canShowInterstitial() {
        if (mActivity.get() != null) {
            return mActivity.get().canShowInterstitial();
        }
        else {
            return true;
        }
    }

    @Override
    public void onAppEventReceived(@NonNull String eventName, @NonNull String data) {
        if (mActivity.get() != null) {
            mActivity.get().onAppEventReceived(eventName, data);
        }
    }

    /**
     * Leaving the foreground mid-interstitial counts as a dismissal with the fixed reason 6;
     * onTrimMemory also routes here.
     */
    @Override
    public void onBecameBackground() {
        if(mInterInProgress) {
            onInterstitialDismissed(6);
        }
    }

    /**
     * A fresh creation has no saved state and keeps the flag false.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mInterInProgress = savedInstanceState.getBoolean(INTER_IN_PROGRESS);
        }
    }
    
    public void onDestroy() {
        // In case the activity holding the ad is destroyed, we need to unblock all new inters
        if(mInterInProgress) {
            onInterstitialDismissed(6);
        }
        if (mInterstitialAdapter != null) {
            mInterstitialAdapter.onDestroy();
        }
    }

    @Override
    public void onInterstitialClicked() {
        if (mActivity.get() != null) {
            mActivity.get().onInterstitialClicked();
        }
    }

    /**
     * Clears the in-progress flag on every call, but forwards only the first dismissal after each
     * load: a load, then onBecameBackground dismissing with 6, then the adapter's own dismissal
     * gives the activity one callback.
     */
    @Override
    public void onInterstitialDismissed(int dismissReason) {
        mInterInProgress = false;
        // The flag is set even when the activity is gone, so a collected activity still uses up
        // that one dismissal.
        if(!mDismissed.getAndSet(true) && mActivity.get() != null) {
            mActivity.get().onInterstitialDismissed(dismissReason);
        }
    }

    @Override
    public void onInterstitialFailed(Exception e) {
        mInterInProgress = false;
        if (mActivity.get() != null) {
            mActivity.get().onInterstitialFailed(e);
        }
    }

    @Override
    public void onInterstitialLoaded() {
        // Resetting mDismissed lets this interstitial's dismissal reach the activity; the
        // timestamp is recorded separately by the adapter's onInterstitialLoaded.
        mInterInProgress = true;
        mDismissed.set(false);
        if (mActivity.get() != null) {
            mActivity.get().onInterstitialLoaded();
        }
    }

    @Override
    public void onNoInterstitialToLoad() {
        mInterInProgress = false;
        if (mActivity.get() != null) {
            mActivity.get().onNoInterstitialToLoad();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(INTER_IN_PROGRESS, mInterInProgress);
    }

    public void onStart(Context context) {
        EasyApplicationStateManager.get(context).addStateListener(this);
    }

    public void onStop(Context context) {
        EasyApplicationStateManager.get(context).removeStateListener(this);
    }

    public void onTrimMemory(int level) {
        // Other trim levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            onBecameBackground();
        }
    }

}
