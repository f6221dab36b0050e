/*
 * Holds two deprecated static hooks for reporting SDK initialization success or failure; neither
 * one reads its arguments or calls the listener.
 */
package app.ads;

import org.prebid.mobile.api.exceptions.InitError;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;

public final class PrebidInitHelper {

    @Deprecated
    public static void notifyInitSucceeded(SdkInitializationListener listener) {
        // Does nothing.
    }

    @Deprecated
    public static void notifyInitFailed(SdkInitializationListener listener, InitError error) {
        // Does nothing.
    }
}
