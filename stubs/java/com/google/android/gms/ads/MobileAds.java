// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    public interface OnInitializationCompleteListener {
        void onInitializationComplete(Object status);
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        if (listener != null) {
            NoFill.post(() -> listener.onInitializationComplete(null));
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
