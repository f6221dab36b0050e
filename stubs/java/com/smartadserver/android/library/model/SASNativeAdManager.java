// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.exception.SASNoAdToDeliverException;

public class SASNativeAdManager {
    public interface NativeAdListener {
        void onNativeAdLoaded(SASNativeAdElement element);
        void onNativeAdFailedToLoad(Exception e);
    }

    private NativeAdListener listener;

    public SASNativeAdManager(Context context, SASAdPlacement placement) {}

    public void setNativeAdListener(NativeAdListener l) { listener = l; }

    /**
     * Always fails with SASNoAdToDeliverException, posted to the main thread; nothing is
     * requested.
     */
    public void loadNativeAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onNativeAdFailedToLoad(new SASNoAdToDeliverException());
        });
    }

    public void onDestroy() { listener = null; }
}
