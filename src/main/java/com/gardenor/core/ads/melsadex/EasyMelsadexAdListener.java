package com.gardenor.core.ads.melsadex;

import androidx.annotation.Nullable;

import tv.melsadex.utils.MelsadexError;

/**
 * What the in-read ad slot tells the screen that holds it: the ad loaded, or it failed.
 */
public interface EasyMelsadexAdListener {

    void onSuccess();

    void onFail(@Nullable MelsadexError error);
}
