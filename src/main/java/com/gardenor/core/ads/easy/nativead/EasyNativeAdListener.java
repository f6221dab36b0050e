/*
 * Callbacks a native ad adapter reports to: a loaded ad of type T or a banner view, no ad to show,
 * a failure tagged with an SDK name, and an app event.
 */
package com.gardenor.core.ads.easy.nativead;

import android.view.View;

import androidx.annotation.NonNull;

public interface EasyNativeAdListener<T> {
    void onNativeAdLoaded(T nativeAd);

    void onBannerAdLoaded(View bannerView);

    void onNoNativeToLoad();

    void onNativeAdFailed(String sdkName, Exception exception);

    void onAppEventReceived(@NonNull String recognizer, @NonNull String goal);
}
