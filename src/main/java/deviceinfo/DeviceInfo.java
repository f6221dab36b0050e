package deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * What the ad requests, remote logs and url macros say about the app and the device.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /** The app's versionName, or "" when unknown. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The mobile network operator's name, or "" when there is none. */
    public static String getCarrier(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony == null ? null : telephony.getNetworkOperatorName();
        return carrier == null ? "" : carrier;
    }

    public static String getCountry(Context context) {
        return currentLocale(context).getCountry();
    }

    public static String getLocale(Context context) {
        return currentLocale(context).toString();
    }

    private static Locale currentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.getLocales().isEmpty() ? Locale.getDefault() : configuration.getLocales().get(0);
    }

    /** "wifi", "cellular", "ethernet", "other" or "none". */
    public static String getNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "cellular";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    /** The connection kind, for the [BANDWIDTH] macro. */
    public static String getBandwidth(Context context) {
        return getNetwork(context);
    }

    /** The platform kind the SDK runs in. */
    public static String getDeviceType() {
        return "mobile";
    }

    /** "tablet" from a smallest width of 600 dp, else "phone". */
    public static String getDeviceType(Context context) {
        return getDeviceFamily(context);
    }

    public static String getDeviceFamily(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static DisplayMetrics getScreenMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** The environment the ad runs in, for the [ENV] macro and the "env" request parameter. */
    public static String getEnvironment() {
        return "app";
    }

    public static String getEnv() {
        return getEnvironment();
    }
}
