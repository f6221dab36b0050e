package com.gardenor.slideshow.interfaces;

/**
 * Answer to an interstitial request: the ad view given back by the request is ready, or there is
 * no ad.
 */
public interface InterstitialAdListener {
    void onAdFetched();

    void onAdError();
}
