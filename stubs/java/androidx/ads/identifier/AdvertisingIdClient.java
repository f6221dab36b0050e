// Stand-in for androidx.ads:ads-identifier (not served): no advertising id provider is installed.
package androidx.ads.identifier;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public class AdvertisingIdClient {
    public static boolean isAdvertisingIdProviderAvailable(Context context) {
        // This stub always reports no provider, unlike the library, which checks the device for
        // one.
        return false;
    }

    public static ListenableFuture<AdvertisingIdInfo> getAdvertisingIdInfo(Context context) {
        return Futures.immediateFailedFuture(new AdvertisingIdNotAvailableException("No advertising id provider"));
    }
}
