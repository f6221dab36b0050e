/*
 * Keeps the tracking host and debug flag in static fields that the dispatcher reads later.
 * isInitialized stays false until initialize is given a non-null host, and a later call replaces
 * both values.
 */
package tagging;

import android.content.Context;
import android.util.Log;

/** Entry point of the publisher's measurement tag: remembers where and how to report. */
public final class WarnerSdk {

    private static String host;
    private static boolean debug;

    private WarnerSdk() {
    }

    public static void initialize(Context context, String trackingHost, boolean debugMode) {
        host = trackingHost;
        debug = debugMode;
        if (debug) {
            Log.d("WarnerSdk", "Tracking through " + host);
        }
    }

    public static String getHost() {
        return host;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isInitialized() {
        return host != null;
    }
}
