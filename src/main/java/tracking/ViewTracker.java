/*
 * Downloads an image with one shared OkHttp client and decodes it into a Bitmap. Results and
 * errors are both posted to a Handler on the main looper, so the listener's callbacks run on the
 * main thread whichever thread calls track and whichever thread OkHttp answers on.
 */
package tracking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the image an ad shows over its view (its brand logo) and hands it to the listener on
 * the main thread.
 */
public final class ViewTracker {

    /**
     * onFrameCaptured receives the decoded image; onBrandLogoError receives a bad URL, a network
     * failure, or a response that could not be decoded.
     */
    public interface ViewTrackerListener {
        void onFrameCaptured(Bitmap bitmap);

        void onBrandLogoError(Exception e);
    }

    private static final ViewTracker INSTANCE = new ViewTracker();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ViewTracker() {
    }

    public static ViewTracker getInstance() {
        return INSTANCE;
    }

    public void track(String url, final ViewTrackerListener listener) {
        // A null or unparsable URL fails without a request, and the error is still posted, so the
        // listener is never called from inside track.
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            deliverError(listener, new IllegalArgumentException("Bad image url: " + url));
            return;
        }
        client.newCall(new Request.Builder().url(parsed).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverError(listener, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // A non-2xx status, a missing body, or bytes that BitmapFactory cannot decode
                    // all give null; a 404, for example, reports "No image (404)".
                    final Bitmap bitmap = response.isSuccessful() && response.body() != null
                            ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    if (bitmap == null) {
                        deliverError(listener, new IOException("No image (" + response.code() + ")"));
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFrameCaptured(bitmap);
                        }
                    });
                } finally {
                    // The response is closed on both paths, after decoding has finished, so the
                    // posted bitmap no longer depends on the stream.
                    response.close();
                }
            }
        });
    }

    /**
     * Errors are posted rather than called directly, which keeps onBrandLogoError on the main
     * thread just like onFrameCaptured.
     */
    private void deliverError(final ViewTrackerListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBrandLogoError(e);
            }
        });
    }
}
