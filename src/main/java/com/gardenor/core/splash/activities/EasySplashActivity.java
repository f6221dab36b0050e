/*
 * An abstract splash activity that calls each lifecycle method of the superclass first and then
 * forwards it to one EasySplashActivityDelegate. Subclasses supply launchMainActivity, and
 * goToNext opens it and then finishes the splash, but only if the splash was not paused. By
 * default there are no splash steps, interstitials are allowed and there is no background
 * interstitial.
 */
package com.gardenor.core.splash.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.gardenor.core.ads.interstitial.activities.EasyBaseInterstitialActivity;
import com.gardenor.core.splash.delegates.EasySplashActivityDelegate;
import com.gardenor.core.splash.interfaces.IEasySplashActivity;

@SuppressLint("CustomSplashScreen")
public abstract class EasySplashActivity extends EasyBaseInterstitialActivity implements IEasySplashActivity {
    private EasySplashActivityDelegate mDelegate;

    /**
     * Creates the delegate on first use and keeps it, so every lifecycle call reaches the same
     * instance.
     */
    protected synchronized EasySplashActivityDelegate getEasyDelegate() {
        if (mDelegate == null) {
            mDelegate = new EasySplashActivityDelegate(this);
        }
        return mDelegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getEasyDelegate().onCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getEasyDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getEasyDelegate().onPostCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getEasyDelegate().onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        getEasyDelegate().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getEasyDelegate().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getEasyDelegate().onStop(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        getEasyDelegate().onTrimMemory(level);
    }

    protected abstract void launchMainActivity(boolean isAppStart);

    @Override
    public int getNbSplashSteps() { return 0; }

    @Override
    public void goToNext(boolean hasBeenPaused, boolean isAppInBackground) {
        // If the splash was paused, nothing is launched and the activity is not finished here;
        // isAppInBackground is passed on as launchMainActivity's isAppStart argument.
        if (!hasBeenPaused) {
            launchMainActivity(isAppInBackground);
            finish();
        }
    }

    @Override
    public boolean canLaunchInterstitial() {
        return true;
    }

    @Override
    public boolean hasBackgroundInterstitial() {
        return false;
    }
}
