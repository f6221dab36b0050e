package com.gardenor.core.ads.interstitial.interfaces;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * The annotation expects every callback on the main thread. canShowInterstitial returns a boxed
 * Boolean.
 */
@MainThread
public interface EasyInterstitialListener {


    /**
     * Called when the interstitial is loaded
     */
    void onInterstitialLoaded();

    /**
     * Called when the interstitial is clicked
     */
    void onInterstitialClicked();

    /**
     * Called when the interstitial is dismissed.
     * This is called on the main thread.
     *
     * @param dismissReason the reason for dismiss
     */
    void onInterstitialDismissed(int dismissReason);

    /**
     * Called when the interstitial fails.
     *
     * @param exception the error
     */
    void onInterstitialFailed(Exception exception);

    /**
     * called when there is no interstitial to load
     */
    void onNoInterstitialToLoad();

    /**
     * @return true if an interstitial may be shown now, false otherwise.
     */
    Boolean canShowInterstitial();

    /**
     * Called when the ads manager send an event
     */
    void onAppEventReceived(@NonNull String eventName, @NonNull String event);
}
