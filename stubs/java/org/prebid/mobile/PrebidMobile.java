// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;

public class PrebidMobile {
    private static volatile boolean initialized;
    private static String accountId = "";
    private static Host host = Host.RUBICON;
    private static int timeoutMillis = 2000;
    private static Context applicationContext;

    public static void setApplicationContext(Context context) { applicationContext = context; }
    public static Context getApplicationContext() { return applicationContext; }

    public static void setPrebidServerAccountId(String id) { accountId = id; }
    public static String getPrebidServerAccountId() { return accountId; }
    public static void setPrebidServerHost(Host h) { host = h; }
    public static Host getPrebidServerHost() { return host; }
    public static void setTimeoutMillis(int ms) { timeoutMillis = ms; }
    public static int getTimeoutMillis() { return timeoutMillis; }
    public static boolean isSdkInitialized() { return initialized; }

    /**
     * Posts SUCCEEDED on the main thread without contacting the Prebid server, unlike the SDK,
     * which checks the server's status while initializing.
     */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.onInitializationComplete(InitializationStatus.SUCCEEDED);
        });
    }
}
