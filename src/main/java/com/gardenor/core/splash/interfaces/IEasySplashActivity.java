/*
 * Contract for a splash activity: a lifecycle owner with interstitial support that reports its
 * step count and moves to the next screen.
 */
package com.gardenor.core.splash.interfaces;

import android.annotation.SuppressLint;

import androidx.lifecycle.LifecycleOwner;

import com.gardenor.core.ads.interstitial.interfaces.IEasyInterstitialActivity;

@SuppressLint("CustomSplashScreen")
public interface IEasySplashActivity extends IEasyInterstitialActivity, LifecycleOwner {
    int getNbSplashSteps();
    void goToNext(boolean hasBeenPaused, boolean isAppInBackground);
}
