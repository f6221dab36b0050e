package com.gardenor.slideshow.interfaces;

/**
 * Answer to a native ad request: the ad's JSON, or an error when there is none.
 */
public interface NativeAdListener {
    void onAdFetched(String ad);

    void onAdError();
}
