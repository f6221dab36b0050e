// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int ADCHOICES_BOTTOM_RIGHT = 2;
    public static final int ADCHOICES_BOTTOM_LEFT = 3;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_UNKNOWN = 0;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_ANY = 1;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT = 3;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_SQUARE = 4;

    public @interface AdChoicesPlacement {}
    public @interface NativeMediaAspectRatio {}

    private NativeAdOptions() {}

    /**
     * Every setter here discards its argument and build returns options with no settings, whereas
     * the SDK builder keeps each choice.
     */
    public static final class Builder {
        public Builder setAdChoicesPlacement(@AdChoicesPlacement int placement) { return this; }
        public Builder setMediaAspectRatio(@NativeMediaAspectRatio int ratio) { return this; }
        public Builder setVideoOptions(VideoOptions options) { return this; }
        public Builder setRequestMultipleImages(boolean b) { return this; }
        public Builder setReturnUrlsForImageAssets(boolean b) { return this; }
        public Builder setRequestCustomMuteThisAd(boolean b) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
