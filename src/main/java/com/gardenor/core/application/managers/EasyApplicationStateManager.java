package com.gardenor.core.application.managers;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import java.util.Set;

/**
 * !!! DO NOT USE IT ANYMORE !!!
 *
 * @deprecated Use <b>{@link com.gardenor.core.state.EasyApplicationStateManager}</b> in lib <b>Core</b>.
 */
@Deprecated
@SuppressWarnings({"unused", "WeakerAccess"})
public class EasyApplicationStateManager {

    /**
     * !!! DO NOT USE IT ANYMORE !!!<br />
     * Use <b>{@link com.gardenor.core.state.EasyApplicationStateListener}</b> inside lib <b>Core</b>.
     *
     * @deprecated Use <b>{@link com.gardenor.core.state.EasyApplicationStateListener}</b> inside lib <b>Core</b>.
     */
    @Deprecated
    public interface EasyApplicationStateListener {
        /**
         * The application became in background
         */
        void onBecameBackground();

        /**
         * The application became in foreground
         *
         * @param activity The visible activity
         * @param elapsedBackgroundTime Duration in background
         */
        void onBecameForeground(@NonNull Activity activity, final long elapsedBackgroundTime);
    }

    // Single shared instance, built on the first get call; later calls ignore their context
    // argument.
    private static EasyApplicationStateManager sInstance;
    private com.gardenor.core.state.EasyApplicationStateManager mDelegate;
    private Set<EasyApplicationStateListener> mListeners;

    // Keeps only the listener set; all state comes from the Core manager, which this class wraps.
    private EasyApplicationStateManager(Context context) {
        // A set, so a listener added twice is still notified only once.
        mListeners = new ArraySet<>();
        mDelegate = com.gardenor.core.state.EasyApplicationStateManager.get(context);
        // One bridge listener is registered on the delegate, once, when the singleton is built. It
        // forwards each callback to every listener held here.
        mDelegate.addStateListener(new com.gardenor.core.state.EasyApplicationStateListener() {
            @Override
            public void onBecameBackground() {
                for (EasyApplicationStateListener listener : mListeners.toArray(new EasyApplicationStateListener[0])) {
                    listener.onBecameBackground();
                }
            }

            @Override
            public void onBecameForeground(Activity activity, long elapsedBackgroundTime) {
                // Delegate callbacks are forwarded one by one, using the listeners registered at
                // that moment.
                for (EasyApplicationStateListener listener : mListeners.toArray(new EasyApplicationStateListener[0])) {
                    // The elapsed background time is passed on unchanged from the delegate.
                    listener.onBecameForeground(activity, elapsedBackgroundTime);
                }
            }
        });
    }

    /**
     * Get singleton instance
     *
     * @param context Application Context
     * @return The instance
     */
    public static EasyApplicationStateManager get(Context context) {
        // Lazy creation: only the context from the first call reaches the delegate's get.
        if (sInstance == null) {
            sInstance = new EasyApplicationStateManager(context);
        }
        return sInstance;
    }

    /**
     * Add state listener
     *
     * @param listener Listener
     */
    public void addStateListener(EasyApplicationStateListener listener) {
        // Adding a listener that is already registered has no effect.
        mListeners.add(listener);
    }

    /**
     * Get last activity that resumed
     *
     * @return Last resumed activity
     */
    @Nullable
    public Activity getLastActivity() {
        // This and the state queries below read straight from the delegate; nothing is cached
        // here.
        return mDelegate.getLastActivity();
    }

    /**
     * Get the timestamp of the last case when application become in background
     *
     * @return The last time stamp
     */
    public long getLastBackgroundTimestamp() {
        return mDelegate.getLastBackgroundTimestamp();
    }

    /**
     * Check if there is an active Activity (was resumed without being paused)
     *
     * @return True if there is an active Activity, otherwise false
     */
    public boolean hasActiveActivity() {
        return mDelegate.hasActiveActivity();
    }

    /**
     * Check if application is in background
     *
     * @return True if the application is in background
     */
    public boolean isAppInBackground() {
        return mDelegate.isAppInBackground();
    }

    /**
     * Remove state listener
     *
     * @param listener Listener
     */
    public void removeStateListener(EasyApplicationStateListener listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }
}
