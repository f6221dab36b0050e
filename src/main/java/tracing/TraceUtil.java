/*
 * Writes string attributes onto a Firebase Performance trace. setup adds the app version, device
 * model and API level. apply adds the network type, screen orientation and process age, and can be
 * called again later to record the values at that moment.
 */
package tracing;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.google.firebase.perf.metrics.Trace;

/** Attributes that tell performance traces apart: app, device, connection and session. */
public final class TraceUtil {

    private TraceUtil() {
    }

    /** What doesn't change during the process: app and device. */
    public static void setup(Context context, Trace trace) {
        addAppAttributes(context, trace);
        addDeviceAttributes(context, trace);
    }

    /** What may change while the trace runs: connection, orientation and session age. */
    public static void apply(Context context, Trace trace) {
        addContextAttributes(context, trace);
        addSessionAttributes(context, trace);
    }

    public static void addAppAttributes(Context context, Trace trace) {
        try {
            // Flags 0 request no extra package data; a null versionName becomes the text "null"
            // through String.valueOf.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            trace.putAttribute("app_version", String.valueOf(info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The attribute is still written when the package lookup fails, so every trace carries
            // it.
            trace.putAttribute("app_version", "unknown");
        }
    }

    public static void addDeviceAttributes(Context context, Trace trace) {
        trace.putAttribute("device_model", Build.MODEL);
        trace.putAttribute("os_version", String.valueOf(Build.VERSION.SDK_INT));
    }

    public static void addContextAttributes(Context context, Trace trace) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null, and null or a disconnected network is
        // reported as "offline"; otherwise the type name is used, such as "WIFI".
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        trace.putAttribute("network", network == null || !network.isConnected() ? "offline" : network.getTypeName());
        // Any orientation other than landscape, including undefined, is reported as portrait.
        trace.putAttribute("orientation",
                context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
    }

    public static void addSessionAttributes(Context context, Trace trace) {
        // Integer division truncates: a process started 90,500 ms ago reports 90.
        long aliveMs = SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime();
        trace.putAttribute("process_age_s", String.valueOf(aliveMs / 1000));
    }
}
