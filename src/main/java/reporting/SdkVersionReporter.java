package reporting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import logging.Logger;

/**
 * Records the version of the player SDK in use, and logs it when it differs from the last one
 * recorded on this device.
 */
public final class SdkVersionReporter {

    private static final String PREFS_NAME = "sdk_version_reporter";
    private static final String KEY_VERSION = "version";

    private SdkVersionReporter() {
    }

    /**
     * Reports the version of the app, which ships the SDK.
     */
    public static void report(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        reportVersion(context, version);
    }

    public static void reportVersion(Context context, String version) {
        if (context == null || version == null) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!version.equals(prefs.getString(KEY_VERSION, null))) {
            prefs.edit().putString(KEY_VERSION, version).apply();
            Logger.info("SdkVersionReporter", "SDK version " + version);
        }
    }
}
