/*
 * Holds one process-wide wall-clock time in milliseconds of the last interstitial load, persisted
 * in private SharedPreferences so it outlives the process. Adapters update it on load; the
 * background delegate reads it against the ignore timeout.
 */
package com.gardenor.core.ads.interstitial.managers;

import android.content.Context;
import android.content.SharedPreferences;

public final class EasyInterstitialManager {

    private static final String PREFS = "easy_interstitial";
    private static final String TIMESTAMP = "timestamp";

    private static EasyInterstitialManager sInstance;

    /**
     * Only the first caller's context is used, reduced to the application context.
     */
    public static synchronized EasyInterstitialManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyInterstitialManager(context);
        }
        return sInstance;
    }

    private Context mContext;
    private long mLastInterTimestamp;

    private EasyInterstitialManager(Context context) {
        mContext = context.getApplicationContext();
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so the timeout check passes on the first run.
        mLastInterTimestamp = prefs.getLong(TIMESTAMP, 0);
    }

    public long getLastInterTimestamp() {
        return mLastInterTimestamp;
    }

    public void onInterstitialLoaded() {
        mLastInterTimestamp = System.currentTimeMillis();
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply persists asynchronously; the field above is already updated for readers in this
        // process.
        prefs.edit().putLong(TIMESTAMP, mLastInterTimestamp).apply();
    }
}
