/*
 * Shows one display ad with its image. replaceAdData cancels any earlier image request and starts
 * an OkHttp GET for the current asset; the callback decodes the bitmap off the main thread and
 * posts it to the main thread, which keeps it only if that call is still the current one. The
 * image and the view can arrive in either order, so both the post and setView go through
 * showImage, which draws only once both exist. image, imageCall and impressionSent are the shared
 * state, and reset cancels the request and clears all three.
 */
package parallax;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import adcontent.AdContentData;
import adcontent.DisplayAdContentData;
import core.BackgroundAdContent;
import countdown.CountdownListener;
import display.DisplayImageLayout;
import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * A display ad: its image, fetched once, is laid in the ad view and moves as the page scrolls;
 * it also serves as the fullscreen background. A tap opens the click-through url.
 */
public class ParallaxContent extends AdContent implements BackgroundAdContent {

    private static final String TAG = "ParallaxContent";
    /**
     * Static, so every ParallaxContent shares one client and its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * OkHttp calls back on its own threads; this moves the decoded bitmap to the main thread
     * before views are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private Bitmap image;
    @Nullable
    private Call imageCall;
    /**
     * Cleared only by reset, not by replaceAdData.
     */
    private boolean impressionSent;

    public ParallaxContent(Context context, @NonNull MelsadexConfiguration configuration) {
        super(context, configuration);
    }

    @Nullable
    private DisplayAdContentData displayData() {
        // Other kinds of ad data give null, so taps and viewport changes then do nothing.
        return adData instanceof DisplayAdContentData ? (DisplayAdContentData) adData : null;
    }

    /** A display ad needs no media to load: it is ready once its data is set. */
    @Override
    public void replaceAdData(AdContentData adData, boolean autoPlay) {
        super.replaceAdData(adData, autoPlay);
        // The controller hears of the load right away; the image is drawn later, whenever its
        // response arrives.
        fetchImage();
        if (controller != null) {
            controller.onAdLoaded();
        }
    }

    private void fetchImage() {
        // Cancelled so an older request can't keep working for data that has been replaced.
        if (imageCall != null) {
            imageCall.cancel();
        }
        // Cleared so getBackgroundDrawable returns null until the new image is decoded.
        image = null;
        // The url is null when there is no asset, the asset url is empty, or HttpUrl.parse rejects
        // it (for example a non-http scheme); no request is made then and the image stays null.
        HttpUrl url = adData == null || adData.getCurrentAsset() == null || TextUtils.isEmpty(adData.getCurrentAsset().url)
                ? null : HttpUrl.parse(adData.getCurrentAsset().getUri().toString());
        if (url == null) {
            return;
        }
        imageCall = CLIENT.newCall(new Request.Builder().url(url).get().build());
        imageCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failure is only logged: the ad stays loaded, without an image.
                Logger.warning(TAG, "Display image not loaded: " + e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // Both a non-2xx response and undecodable bytes end here with a null bitmap.
                    final Bitmap bitmap = response.isSuccessful() && response.body() != null
                            ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    if (bitmap == null) {
                        Logger.warning(TAG, "Display image unreadable (" + response.code() + ")");
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: replaceAdData starts call A, then call B; when A's late
                            // response is posted, A is no longer imageCall, so it is dropped. A
                            // call cancelled by reset is dropped the same way.
                            if (call != imageCall || call.isCanceled()) {
                                return;
                            }
                            image = bitmap;
                            showImage();
                        }
                    });
                } finally {
                    // Runs on every path, the early return included, so the connection is
                    // released.
                    response.close();
                }
            }
        });
    }

    @Override
    public void setView(ViewGroup viewGroup) {
        super.setView(viewGroup);
        if (view == null) {
            return;
        }
        // Added once, so a repeated setView doesn't stack layouts; index 0 puts it behind the
        // view's other children.
        if (view.getDisplayImageLayout() == null) {
            DisplayImageLayout layout = new DisplayImageLayout(context);
            view.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setDisplayImageLayout(layout);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayAdContentData data = displayData();
                // With no click url, a tap is neither tracked nor opened.
                if (data == null || TextUtils.isEmpty(data.getClickUrl())) {
                    return;
                }
                data.trackClick(context);
                handleClick(data.getClickUrl(), false, true);
            }
        });
        // Covers the image arriving before the view; the posted runnable covers the opposite
        // order.
        showImage();
    }

    private void showImage() {
        AdContentView adView = view;
        // Does nothing until the image, the view and its image layout all exist.
        if (image != null && adView != null && adView.getDisplayImageLayout() != null) {
            adView.setBackgroundImage(image);
        }
    }

    /** The first time the ad is in view, its impression is counted. */
    @Override
    public void onPlayerStateChanged(boolean inViewport) {
        DisplayAdContentData data = displayData();
        // Leaving the viewport is ignored, and only the first entry after reset is counted.
        if (inViewport && data != null && !impressionSent) {
            impressionSent = true;
            data.trackImpression(context);
            data.trackVisible(context, 1);
        }
    }

    /** A display ad is never expanded. */
    @Override
    public boolean isExpanded() {
        return false;
    }

    /** A display ad has no sound. */
    @Override
    public boolean isSoundButtonVisible() {
        return false;
    }

    @Override
    public void registerTextView(TextView textView, CountdownListener listener) {
        // Without a countdown timer, the text view is not registered.
        if (countDownTimer != null) {
            countDownTimer.addTextView(textView, listener);
        }
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // Returns a new drawable on each call, all over the same bitmap, and null while no image
        // has arrived.
        return image == null ? null : new BitmapDrawable(context.getResources(), image);
    }

    @Override
    public void reset() {
        if (imageCall != null) {
            imageCall.cancel();
            // Also set to null so that a response still on its way no longer matches imageCall.
            imageCall = null;
        }
        image = null;
        // Lets the impression be counted again the next time the ad comes into view.
        impressionSent = false;
        super.reset();
    }
}
