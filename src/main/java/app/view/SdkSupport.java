package app.view;

import android.os.Build;

/**
 * Whether the ad SDK can run on this Android version (API 16 and up).
 */
public final class SdkSupport {

    private SdkSupport() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
