package core;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.request.BaseRequest;
import app.tracking.SessionCache;
import app.tracking.TrackingConfig;

/**
 * Holds the application context for the audience and streaming measurement, describes the
 * device for its requests and sends the requests, one after the other, off the main thread.
 */
public final class AppContextHolder {
    private static final String TAG = "AppContextHolder";

    public static final Device device = new Device();

    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
    private static final String sVisitorId = UUID.randomUUID().toString();
    private static volatile Context sContext;
    private static volatile String sConfigPath;

    private AppContextHolder() {
    }

    /** configPath: where the measurement configuration is read from, or null for the default one. */
    public static void init(Context context, String configPath) {
        sContext = context.getApplicationContext();
        sConfigPath = configPath;
    }

    public static Context get() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getConfigPath() {
        return sConfigPath;
    }

    /** Sends the request's hit in the background; a failed hit is logged and dropped. */
    public static void enqueue(final BaseRequest request) {
        sSender.execute(() -> {
            HttpURLConnection connection = null;
            try {
                TrackingConfig config = TrackingConfig.createDefault(request.getSerial());
                String url = request.buildUrl(config, sVisitorId, SessionCache.getServerTimeOffset());
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                connection.getResponseCode();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Measurement hit not sent", e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /** The device as the measurement requests describe it. */
    public static final class Device {
        public Point getScreenSize() {
            DisplayMetrics metrics = metrics();
            return metrics == null ? new Point() : new Point(metrics.widthPixels, metrics.heightPixels);
        }

        public float getDensity() {
            DisplayMetrics metrics = metrics();
            return metrics == null ? 1f : metrics.density;
        }

        public String getOsName() {
            return "Android";
        }

        public String getModel() {
            return Build.MODEL;
        }

        private static DisplayMetrics metrics() {
            Context context = sContext;
            return context == null ? null : context.getResources().getDisplayMetrics();
        }
    }
}
