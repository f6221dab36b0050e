/*
 * The code asks an ad server for an ad over HTTP, builds ad content from the JSON answer and loads
 * that content off the main thread. requestAd builds the query and enqueues the call; the OkHttp
 * callback hands the body to loadAd, which creates the content through the factory and runs its
 * load on the single-thread executor. The content callback checks the asset with accepts before
 * reporting success. Every success or failure goes through post, which drops it unless generation
 * is unchanged since the request began, so release and destroy silence requests that are still
 * under way.
 */
package adrequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import adcontent.AdContentCallback;
import adcontent.AdContentData;
import adcontent.AdContentDataFactory;
import adcontent.DisplayAdContentData;
import adcontent.MediaAsset;
import config.ConfigManager;
import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.utils.MelsadexError;

/**
 * The ad request engine of a placement: asks the ad server for an ad (a JSON JsonAdData), parses
 * and checks it off the main thread, and hits its tracking urls. Results come back on the main
 * thread. An empty answer means no ad.
 */
public class VideoPlayer {

    private static final String TAG = "VideoPlayer";
    /**
     * Used when the config has no "adServerUrl" entry.
     */
    static final String DEFAULT_AD_SERVER_URL = "https://a.adsdk.example/v2/ad";

    private final Context context;
    private final TeadsAdEvents events;
    private final String videoMimeTypes;
    private final String vpaidMimeTypes;
    private final String mediaTypes;
    private final OkHttpClient client;
    /**
     * Results are posted here so the callback always runs on the main thread, whichever network or
     * executor thread produced them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs content loads one after another, away from both the main thread and
     * OkHttp's threads; destroy shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Nullable
    private RequestParamsListener requestParamsListener;
    /**
     * Set by init, which must come before requestAd; until then "pid" and "adType" are null and
     * are left out of the query.
     */
    private String placementId;
    private String adType;
    /**
     * Holds the latest request so that release can cancel it.
     */
    @Nullable
    private Call pendingCall;
    /** Bumped by release, so that the results of an earlier request are dropped. */
    private int generation;

    /**
     * @param timeoutMs      how long the ad server may take
     * @param videoMimeTypes the video mime types that can be played (a regex)
     * @param vpaidMimeTypes the VPAID mime types allowed (a regex), "" for none
     * @param mediaTypes     the media types of the placement (a regex, e.g. "parallax|classic")
     */
    public VideoPlayer(Context context, TeadsAdEvents events, int timeoutMs, String videoMimeTypes,
                       String vpaidMimeTypes, String mediaTypes) {
        // Keeps the application context so the player does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.events = events;
        this.videoMimeTypes = videoMimeTypes;
        this.vpaidMimeTypes = vpaidMimeTypes;
        this.mediaTypes = mediaTypes;
        // callTimeout covers the whole call, from connecting to reading the body, so a slow server
        // ends in onFailure and is reported as a ConnectionError.
        this.client = new OkHttpClient.Builder()
                .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    public void setRequestParamsListener(@Nullable RequestParamsListener requestParamsListener) {
        this.requestParamsListener = requestParamsListener;
    }

    public void init(String placementId, String adType) {
        this.placementId = placementId;
        this.adType = adType;
    }

    /**
     * Whether this data's asset can be shown by this placement: a display asset always, a video
     * one when its mime type and media type are among the placement's.
     */
    boolean accepts(AdContentData data) {
        // String.matches needs the whole string to match. For example, videoMimeTypes
        // "video/mp4|video/webm" with mediaTypes "parallax|classic" accepts an asset of type
        // video/mp4 whose mediaType is "parallax" or null, and rejects one whose mediaType is
        // "banner".
        MediaAsset asset = data.getCurrentAsset();
        if (data instanceof DisplayAdContentData) {
            return asset != null;
        }
        if (asset == null || asset.mimeType == null) {
            return false;
        }
        boolean typeOk = asset.mimeType.matches(videoMimeTypes)
                || (!vpaidMimeTypes.isEmpty() && asset.mimeType.matches(vpaidMimeTypes));
        return typeOk && (asset.mediaType == null || asset.mediaType.matches(mediaTypes));
    }

    public void requestAd(final VideoRequestCallback callback) {
        // The generation when the request starts; post compares its results against it.
        final int requestGeneration = generation;
        // Runs on the calling thread, before any parameter is built.
        events.onAdWillLoad();
        Map<String, String> params = new HashMap<>();
        params.put("pid", placementId);
        params.put("adType", adType);
        if (requestParamsListener != null) {
            // The listener writes into the same map, so it can add keys or overwrite pid and
            // adType.
            requestParamsListener.addParams(params);
        }
        // The config is read on each request, so a changed server url applies to the next one.
        HttpUrl base = HttpUrl.parse(ConfigManager.of(context).getString("adServerUrl", DEFAULT_AD_SERVER_URL));
        // HttpUrl.parse returns null for a malformed url or a scheme other than http or https.
        if (base == null) {
            fail(requestGeneration, callback, MelsadexError.InternalError, "Bad ad server url");
            return;
        }
        HttpUrl.Builder url = base.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        // The call is enqueued, so requestAd returns at once and the answer arrives on an OkHttp
        // thread.
        pendingCall = client.newCall(new Request.Builder().url(url.build()).get().build());
        pendingCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warning(TAG, "Ad request failed: " + e);
                // A call cancelled by release also lands here, but the generation check in post
                // drops it.
                fail(requestGeneration, callback, MelsadexError.ConnectionError, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // A non-2xx answer leaves body null; the body is read in full before the
                    // response is closed.
                    body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    fail(requestGeneration, callback, MelsadexError.ConnectionError, e.getMessage());
                    return;
                } finally {
                    // The finally block closes the response on every path, including a failed
                    // read, which releases its connection.
                    response.close();
                }
                // The status code can still be read after close. For example, a 500 answer fails
                // with ConnectionError and the detail "500".
                if (!response.isSuccessful()) {
                    fail(requestGeneration, callback, MelsadexError.ConnectionError, String.valueOf(response.code()));
                    return;
                }
                // loadAd runs on the OkHttp thread; only the content load itself moves to the
                // executor.
                loadAd(requestGeneration, body, callback);
            }
        });
    }

    private void loadAd(final int requestGeneration, @Nullable String body, final VideoRequestCallback callback) {
        // A blank body, such as an empty 200 answer, is the server's way of saying there is no ad,
        // so it is reported as NoSlotAvailable and not as a fault.
        if (body == null || body.trim().isEmpty()) {
            fail(requestGeneration, callback, MelsadexError.NoSlotAvailable, null);
            return;
        }
        JsonAdData adData = JsonAdData.fromJson(body);
        if (adData == null || adData.getType() == null) {
            fail(requestGeneration, callback, MelsadexError.XmlError, "Unreadable ad response");
            return;
        }
        // The callback must exist before createAdContent returns the data, so it reaches the data
        // through this array, which is filled in after the factory returns.
        final AdContentData[] holder = new AdContentData[1];
        AdContentData data = AdContentDataFactory.createAdContent(placementId, adData, new AdContentCallback() {
            @Override
            public void onAdLoading() {
            }

            @Override
            public void onAdAvailable() {
                AdContentData loaded = holder[0];
                // A fetched asset this placement cannot show is reported to the data with code 403
                // and fails the request with that code as the detail.
                if (!accepts(loaded)) {
                    loaded.trackErrorCode(context, 403);
                    fail(requestGeneration, callback, MelsadexError.XmlError, "403");
                    return;
                }
                // Moves the success to the main thread, whatever thread the content load called
                // onAdAvailable from.
                post(requestGeneration, new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadSuccess(holder[0]);
                    }
                });
            }

            @Override
            public void onAdError(MelsadexError melsadexError) {
                // The error's own additional error is passed as the detail, so fail sets the same
                // value back on it.
                fail(requestGeneration, callback, melsadexError, melsadexError.getAdditionalError());
            }

            @Override
            public void onTrackingUrl(String trackingURL) {
                ping(trackingURL);
            }
        });
        // The factory returns null for an ad type it does not handle.
        if (data == null) {
            fail(requestGeneration, callback, MelsadexError.InternalError, "Unknown ad type " + adData.getType());
            return;
        }
        holder[0] = data;
        final AdContentData toLoad = data;
        // After destroy, submit drops this task, so the content is never loaded and neither
        // callback is called for it.
        submit(new Runnable() {
            @Override
            public void run() {
                toLoad.loadAd(context);
            }
        });
    }

    /**
     * Synchronized with destroy so that the shutdown check and execute cannot interleave with
     * shutdownNow, which would make execute throw.
     */
    private synchronized void submit(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /** Hits a tracking url; the answer is not read. */
    void ping(@Nullable String url) {
        // A null url or one that cannot be parsed is skipped silently.
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return;
        }
        // Uses the same client and timeout as ad requests; failures are only logged.
        client.newCall(new Request.Builder().url(parsed).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug(TAG, "Tracking failed: " + url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response without reading it frees the connection.
                response.close();
            }
        });
    }

    private void fail(int requestGeneration, final VideoRequestCallback callback, final MelsadexError error,
                      @Nullable String detail) {
        post(requestGeneration, new Runnable() {
            @Override
            public void run() {
                // The detail is set just before onLoadError, on the main thread, so the callback
                // can read it with getAdditionalError.
                error.setAdditionalError(detail);
                callback.onLoadError(error);
            }
        });
    }

    private void post(final int requestGeneration, final Runnable result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the task executes, not when it is posted, so a release that
                // comes after posting still drops the result.
                if (requestGeneration == generation) {
                    result.run();
                }
            }
        });
    }

    /** Drops the request under way; the player can request again. */
    public void release() {
        // Every result of an earlier request now fails the check in post, while new requests
        // capture the new value.
        generation++;
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    /** Ends the player: nothing more is loaded. */
    public synchronized void destroy() {
        release();
        // shutdownNow interrupts a content load in progress and discards any that are queued.
        executor.shutdownNow();
    }
}
