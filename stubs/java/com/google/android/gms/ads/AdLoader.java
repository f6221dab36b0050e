// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/** Loads nothing: each request ends in onAdFailedToLoad with no fill. */
public class AdLoader {
    private final AdListener listener;
    private boolean loading;

    AdLoader(Builder b) { listener = b.listener; }

    public void loadAd(@NonNull AdRequest request) {
        loading = true;
        NoFill.post(() -> {
            loading = false;
            if (listener != null) listener.onAdFailedToLoad(NoFill.error());
        });
    }

    public void loadAd(@NonNull AdManagerAdRequest request) {
        loadAd((AdRequest) request);
    }

    public void loadAds(@NonNull AdRequest request, int count) {
        // The count is ignored: one request gives one no-fill answer, where the SDK can load up to
        // that many native ads.
        loadAd(request);
    }

    public boolean isLoading() { return loading; }

    public static class Builder {
        private AdListener listener;

        public Builder(@NonNull Context context, @NonNull String adUnitId) {}

        /**
         * The format listeners are dropped here, so only the AdListener ever hears back.
         */
        public Builder forNativeAd(@NonNull NativeAd.OnNativeAdLoadedListener l) { return this; }
        public Builder forAdManagerAdView(@NonNull OnAdManagerAdViewLoadedListener l, @NonNull AdSize... sizes) { return this; }
        public Builder forCustomFormatAd(@NonNull String formatId, @NonNull NativeCustomFormatAd.OnCustomFormatAdLoadedListener l, NativeCustomFormatAd.OnCustomClickListener c) { return this; }
        public Builder withAdListener(@NonNull AdListener l) { listener = l; return this; }
        public Builder withNativeAdOptions(@NonNull NativeAdOptions o) { return this; }
        public Builder withAdManagerAdViewOptions(@NonNull AdManagerAdViewOptions o) { return this; }
        @NonNull public AdLoader build() { return new AdLoader(this); }
    }
}
