package com.gardenor.core.ads.interstitial.interfaces;

import android.content.Context;

import androidx.annotation.Nullable;

import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter;

/**
 * An activity that can load and show interstitials through its adapter.
 */
public interface IEasyInterstitialActivity extends EasyInterstitialListener {

    @Nullable
    EasyInterstitialBaseAdapter getInterstitialAdapter();

    boolean canLaunchInterstitial();

    /**
     * @return true to load an interstitial when the app comes back to the foreground.
     */
    default boolean hasBackgroundInterstitial() {
        return true;
    }

    Context getApplicationContext();

    void finish();
}
