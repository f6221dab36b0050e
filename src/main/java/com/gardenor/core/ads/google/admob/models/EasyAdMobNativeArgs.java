/*
 * Extends the AdMob arguments with NativeAdOptions so native ads can be requested with the same
 * unit id and request builder. Its Builder keeps a separate NativeAdOptions.Builder next to the
 * inherited request builder and turns it into options only when build() runs.
 */
package com.gardenor.core.ads.google.admob.models;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.gardenor.core.ads.interfaces.EasyNativeArgs;

public class EasyAdMobNativeArgs extends EasyAdMobArgs implements EasyNativeArgs {
    @NonNull
    private NativeAdOptions mNativeAdOptions;

    public EasyAdMobNativeArgs(String unitId, AdRequest.Builder adRequestBuilder, @NonNull NativeAdOptions nativeAdOptions) {
        super(unitId, adRequestBuilder);
        this.mNativeAdOptions = nativeAdOptions;
    }

    @NonNull
    public NativeAdOptions getNativeAdOptions() {
        return mNativeAdOptions;
    }

    public static class Builder extends EasyAdMobArgs.Builder {
        private NativeAdOptions.Builder mNativeAdOptionsBuilder;

        public Builder(String unitId) {
            super(unitId);
            // Returning image assets as URLs is turned off here, and no method on this Builder
            // turns it back on.
            mNativeAdOptionsBuilder = new NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(false);
        }

        public EasyAdMobNativeArgs.Builder setAdChoicesPlacement(@NativeAdOptions.AdChoicesPlacement int adChoicesPlacement) {
            mNativeAdOptionsBuilder.setAdChoicesPlacement(adChoicesPlacement);
            return this;
        }

        public EasyAdMobNativeArgs.Builder setMediaAspectRation(int mediaAspectRatio) {
            mNativeAdOptionsBuilder.setMediaAspectRatio(mediaAspectRatio);
            return this;
        }

        public EasyAdMobNativeArgs.Builder setRequestMultipleImages(boolean requestMultipleImages) {
            mNativeAdOptionsBuilder.setRequestMultipleImages(requestMultipleImages);
            return this;
        }

        public EasyAdMobNativeArgs.Builder setStartVideoMuted(boolean muted) {
            // Each call replaces the whole VideoOptions, so only the last muted setting counts.
            mNativeAdOptionsBuilder.setVideoOptions(new VideoOptions.Builder()
                    .setStartMuted(muted)
                    .build());
            return this;
        }

        @Override
        public EasyAdMobNativeArgs build() {
            // The request builder passes through shared, while the native options are built from
            // their builder at this moment.
            return new EasyAdMobNativeArgs(mUnitId, mAdRequestBuilder, mNativeAdOptionsBuilder.build());
        }
    }
}
