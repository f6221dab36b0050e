/*
 * Forwards the activity's lifecycle callbacks to a lazily created
 * EasyBackgroundInterstitialDelegate, which listens for app state changes between onStart and
 * onStop and may load an interstitial through the activity's adapter when the app returns to the
 * foreground. Each callback first runs the super call and then forwards only when
 * hasBackgroundInterstitial returns true, so a subclass returning false keeps these callbacks from
 * creating or driving the delegate.
 */
package com.gardenor.core.ads.interstitial.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.gardenor.core.ads.interstitial.delegates.EasyBackgroundInterstitialDelegate;
import com.gardenor.core.ads.interstitial.interfaces.IEasyInterstitialActivity;
import com.gardenor.core.transition.EasyTransitionActivity;

/**
 * This activity adds support for loading interstitial ads with {@link EasyBackgroundInterstitialDelegate}.
 *
 */
public abstract class EasyBaseInterstitialActivity
        extends EasyTransitionActivity
        implements IEasyInterstitialActivity {
	
	private EasyBackgroundInterstitialDelegate mBackgroundInterstitialDelegate;

    /**
     * True only while the lifecycle is at least RESUMED; the delegate defers its own
     * canShowInterstitial check to this method while the activity is still reachable.
     */
    @Override
    public Boolean canShowInterstitial() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * Synchronized so concurrent first calls build one delegate. The delegate reads
     * getInterstitialAdapter once in its constructor, so an adapter that is null at the first call
     * stays null for the delegate and every foreground return then reports no interstitial to
     * load.
     */
    @NonNull
    public synchronized EasyBackgroundInterstitialDelegate getBackgroundInterstitialDelegate() {
        if (mBackgroundInterstitialDelegate == null) {
            mBackgroundInterstitialDelegate = new EasyBackgroundInterstitialDelegate(this);
        }
        return mBackgroundInterstitialDelegate;
    }

    @Override
    public void onAppEventReceived(@NonNull String eventName, @NonNull String data) {
        // Optional method to implement it
    }

    /**
     * Override to disable background interstitial
     * @return A boolean value. True will enable background interstitial. True is the default behaviour.
     */
    public boolean hasBackgroundInterstitial() {//Optional method to override, inter will be enabled by default
        return true;
    }

    /**
     * Checked by the background delegate on each return to the foreground; false makes it report
     * no interstitial to load instead of loading one.
     */
    @Override
    public boolean canLaunchInterstitial() {//Optional method to override, true by default
        return true;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the delegate's in-progress flag when the activity is recreated from saved
		// state.
		if(hasBackgroundInterstitial()) {
			getBackgroundInterstitialDelegate().onCreate(this, savedInstanceState);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(hasBackgroundInterstitial()) {
			// Dismisses an interstitial still in progress and destroys the adapter.
			getBackgroundInterstitialDelegate().onDestroy();
		}
	}
	
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		if(hasBackgroundInterstitial()) {
			getBackgroundInterstitialDelegate().onSaveInstanceState(outState);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(hasBackgroundInterstitial()) {
			// Registers the delegate for foreground and background changes; onStop removes it, so
			// these changes reach it only while the activity is started.
			getBackgroundInterstitialDelegate().onStart(this);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(hasBackgroundInterstitial()) {
			getBackgroundInterstitialDelegate().onStop(this);
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if(hasBackgroundInterstitial()) {
			// The delegate treats TRIM_MEMORY_UI_HIDDEN as going to the background.
			getBackgroundInterstitialDelegate().onTrimMemory(level);
		}
	}
}
