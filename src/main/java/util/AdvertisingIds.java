package util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device's advertising id for measurement requests. Play services may not be read on the
 * main thread, so the id is fetched once in the background and null is returned until it is
 * known, or when the user limited ad tracking.
 */
public final class AdvertisingIds {
    private static volatile String sUserId;
    private static volatile boolean sRequested;

    private AdvertisingIds() {
    }

    public static String getUserId(Context context) {
        if (!sRequested && context != null) {
            sRequested = true;
            final Context appContext = context.getApplicationContext();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    if (!info.isLimitAdTrackingEnabled()) {
                        sUserId = info.getId();
                    }
                } catch (Exception e) {
                    Log.w("AdvertisingIds", "No advertising id", e);
                }
            });
            executor.shutdown();
        }
        return sUserId;
    }
}
