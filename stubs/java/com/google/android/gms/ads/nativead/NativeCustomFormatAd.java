// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads.nativead;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface NativeCustomFormatAd {
    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(@NonNull NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(@NonNull NativeCustomFormatAd ad, @NonNull String assetName);
    }

    @Nullable CharSequence getText(@NonNull String assetName);
    @Nullable NativeAd.Image getImage(@NonNull String assetName);
    @NonNull List<String> getAvailableAssetNames();
    @Nullable String getCustomFormatId();
    void performClick(@NonNull String assetName);
    void recordImpression();
    void destroy();
}
