package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.tracking.TrackingConfig;

/** Connectivity checks and the plain HTTP calls of the measurement tags. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** An answer: status, the server's clock (Date header, 0 if none) and the body stream. */
    public static class HttpResponse {
        public final int statusCode;
        public final long serverTime;
        public final Object stream;

        HttpResponse(int statusCode, long serverTime, Object stream) {
            this.statusCode = statusCode;
            this.serverTime = serverTime;
            this.stream = stream;
        }
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The ConnectivityManager TYPE_* of the active network, or -1 without one. */
    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** base + "/" + serial, without doubling the slash; no base means the default host. */
    public static URL buildUrl(String baseUrl, String serial) throws IOException {
        if (baseUrl == null) baseUrl = TrackingConfig.createDefault(serial).getBaseUrl();
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        return new URL(base + "/" + serial);
    }

    /**
     * Sends a GET (or a POST of the body when there is one) with the given headers. The caller
     * reads and closes the body stream (the error stream for a failure status).
     */
    public static HttpResponse execute(URL url, Map<String, String> headers, String body)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection instanceof HttpsURLConnection) {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, null, null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(tls.getSocketFactory());
        }
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return new HttpResponse(status, connection.getHeaderFieldDate("Date", 0), stream);
    }

    public static String readString(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
