package support;

import android.os.Build;

/**
 * The fixes for the weak SecureRandom seeding of Android 4.1 to 4.3 (API 16 to 18). Later
 * versions seed it correctly, so there is nothing to apply on them.
 */
public final class PrngFixes {

    private PrngFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        throw new SecurityException("PRNG fixes are not available for API " + Build.VERSION.SDK_INT);
    }
}
