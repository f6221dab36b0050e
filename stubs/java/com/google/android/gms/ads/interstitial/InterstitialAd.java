// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.NoFill;
import com.google.android.gms.ads.ResponseInfo;

public abstract class InterstitialAd {
    /**
     * Only passes NoFill a failure callback, whereas the real SDK fetches an ad and can call
     * onAdLoaded.
     */
    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest request, @NonNull InterstitialAdLoadCallback callback) {
        NoFill.post(() -> callback.onAdFailedToLoad(NoFill.error()));
    }

    @NonNull public abstract String getAdUnitId();
    @Nullable public abstract FullScreenContentCallback getFullScreenContentCallback();
    public abstract void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback);
    public abstract void setImmersiveMode(boolean immersive);
    @NonNull public abstract ResponseInfo getResponseInfo();
    public abstract void show(@NonNull Activity activity);
}
