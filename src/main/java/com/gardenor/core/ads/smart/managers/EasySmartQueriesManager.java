/*
 * Process-wide manager that configures the Smart ad SDK and loads ads three ways: banners, SDK
 * native ad elements, and custom JSON responses fetched over HTTP. init moves a lock-guarded state
 * from not started to started, then to done once an advertising id has been read from preferences
 * or looked up. Custom requests made while init is started are queued and replayed at that point,
 * while requests made before init are dropped. A custom request builds a URL from its arguments,
 * fetches it with OkHttp, parses the body with Gson on a separate thread, and posts success or
 * error to the main thread.
 */
package com.gardenor.core.ads.smart.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.util.SASConfiguration;
import com.gardenor.core.ads.smart.exceptions.EasyInsufficientDataException;
import com.gardenor.core.ads.smart.exceptions.EasyNoSmartAdAvailable;
import com.gardenor.core.ads.smart.helpers.EasySASBannerListener;
import com.gardenor.core.ads.smart.interfaces.EasyOnSASNativeResult;
import com.gardenor.core.ads.smart.interfaces.EasyOnSmartNativeResult;
import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.smart.models.EasySmartLibConstant;
import com.gardenor.core.ads.smart.models.EasySmartSharedPreferences;
import com.gardenor.core.ads.util.AdIdentifierUtil;
import com.gardenor.core.ads.util.AdvertisingIdInfo;
import com.gardenor.core.ads.util.EasyNoAdvertisingInfoIdAvailable;
import com.gardenor.util.application.AppsUtil;
import com.gardenor.util.math.CryptoUtil;
import com.gardenor.util.thread.ThreadUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Singleton reached through get(). It keeps the application context taken in init rather than any
 * activity context.
 */
@SuppressLint("StaticFieldLeak")
public class EasySmartQueriesManager {

    private static final String TAG = "EasySmartQueriesManager";

    /**
     * Values of mInitState: NO_INIT until init runs, INIT_STARTED while the advertising id is
     * being resolved, and INIT_DONE after finishInit.
     */
    private static final int NO_INIT = 0;
    private static final int INIT_STARTED = 1;
    private static final int INIT_DONE = 2;

    /**
     * Guards mInitState and mQueuedRequests together, so a request cannot be queued after
     * finishInit has already drained the queue.
     */
    private static final Object INIT_LOCK = new Object();

    private static EasySmartQueriesManager sInstance;

    /**
     * Shared by every parse call. It is locked while an adapter is registered and a Gson is built,
     * because GsonBuilder is mutable.
     */
    private static GsonBuilder sGsonBuilder = new GsonBuilder();
    private Context context;
    private int mInitState = NO_INIT;
    /**
     * Requests that arrive while init is in progress, replayed in arrival order by finishInit.
     */
    private Queue<Pair<EasySmartArgs, EasyOnSmartNativeResult<?>>> mQueuedRequests =
            new ArrayDeque<>();

    private String mVersionName;
    private String mUUID;
    /**
     * Base URI for custom requests, set by init or setSmartBaseUrlForCusto. buildUri needs it to
     * be non-null.
     */
    private Uri mSmartBaseUrlForCusto;

    private OkHttpClient mOkHttpClient;

    private EasySmartQueriesManager() {

        // Connecting and reading each give up after 15 seconds, and the resulting IOException
        // reaches the caller through onSmartNativeError.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns true only once init is done. While init is running, the request is queued and false
     * is returned so the caller stops; finishInit replays it later. Before init, the request is
     * only logged and its callback is never invoked.
     */
    private <T extends EasyBasicSmartResponse> boolean checkInitBeforeRequest(EasySmartArgs args,
                                                                              EasyOnSmartNativeResult<T> easyOnSmartNativeResult) {
        synchronized (INIT_LOCK) {
            if (mInitState == INIT_DONE) {
                return true;
            }

            if (mInitState == NO_INIT) {
                Log.e(TAG, "Couldn't load ad because init hasn't been done");
                return false;
            }

            mQueuedRequests.add(new Pair<>(args, easyOnSmartNativeResult));
            return false;
        }
    }

    private void finishInit() {
        synchronized (INIT_LOCK) {
            // The state is set to done before the queue is drained, so each replayed request
            // passes checkInitBeforeRequest instead of being queued again. The nested lock on
            // INIT_LOCK is reentrant for this thread.
            mInitState = INIT_DONE;
            Pair<EasySmartArgs, EasyOnSmartNativeResult<?>> request;
            while ((request = mQueuedRequests.poll()) != null) {
                request(request.first, request.second);
            }
        }
    }

    /**
     * Created lazily on the first call. The class-level lock stops two concurrent first calls from
     * creating two instances.
     */
    public static synchronized EasySmartQueriesManager get() {
        if (sInstance == null) {
            sInstance = new EasySmartQueriesManager();
        }
        return sInstance;
    }

    @NonNull
    protected Uri buildUri(@NonNull EasySmartArgs args) {
        // Path segments, in order: site id, page id, format id, master value, current time in
        // milliseconds, joined targets and advertising id. For example, if args defines no
        // different site id and the SDK is configured with site 1234, the first segment is 1234.
        Uri.Builder builder = mSmartBaseUrlForCusto.buildUpon();

        if (args.isDifferentSiteIdDefined()) {
            builder.appendPath(String.valueOf(args.getSiteId()));
        } else {
            builder.appendPath(String.valueOf(getSiteId()));
        }
        builder.appendPath(args.getPageId());
        builder.appendPath(String.valueOf(args.getFormatId()));
        builder.appendPath(args.getMasterValue());
        // The millisecond timestamp gives two calls made a millisecond apart different paths, even
        // when all other arguments match.
        builder.appendPath(String.valueOf(System.currentTimeMillis()));
        builder.appendPath(args.getJoinedTargets());
        // Appends an empty segment when no advertising id is known.
        builder.appendPath(getAdvertisingIdInfo());
        return builder.build();
    }

    public void completeArgsTargets(EasySmartArgs args) {
        // Adds the app version name as a target only when args is non-null and a version name has
        // been read by init or loadAd.
        if (args != null && !TextUtils.isEmpty(mVersionName)) {
            args.addTarget(mVersionName);
        }
    }

    public String getAdvertisingIdInfo() {
        // Never returns null. An unknown id becomes the empty string, which buildUri and the MD5
        // helper receive instead.
        return mUUID == null ? "" : mUUID;
    }

    public String getAdvertisingIdInfoMD5() {
        return CryptoUtil.md5(getAdvertisingIdInfo());
    }

    public int getSiteId() {
        return SASConfiguration.getSharedInstance().getSiteId();
    }

    public Uri getSmartBaseUrlForCusto() {
        return mSmartBaseUrlForCusto;
    }

    /**
     * Initialize SASLibrary
     *
     * @param context     context
     * @param siteId      siteId for SASLibrary.
     */
    public synchronized void init(final Context context, int siteId) {
        // Marking init as started first makes requests that arrive during the asynchronous id
        // lookup wait in the queue instead of being dropped.
        synchronized (INIT_LOCK) {
            mInitState = INIT_STARTED;
        }

        // The application context is kept because this singleton outlives any activity passed in.
        this.context = context.getApplicationContext();
        mVersionName = AppsUtil.getVersionName(context);

        String smartBaseUrl = context.getResources()
                .getString(EasySmartLibConstant.SMART_BASE_URL_RESOURCE_ID);

        // The SDK gets the ad-call base URL, while custom requests use the separate URL parsed
        // next.
        SASConfiguration.getSharedInstance().configure(context, siteId, smartBaseUrl);

        mSmartBaseUrlForCusto = Uri.parse(context.getResources()
                .getString(EasySmartLibConstant.SMART_BASE_URL_CUSTO_RESOURCE_ID));

        // Debuggable builds also turn on SDK logging and WebView remote debugging.
        if (AppsUtil.isAppDebuggable(context)) {
            SASConfiguration.getSharedInstance().setLoggingEnabled(true);

            WebView.setWebContentsDebuggingEnabled(true);
        }

        // A stored id skips the asynchronous lookup, and init then finishes synchronously in the
        // else branch.
        if (EasySmartSharedPreferences.isAdvertisingIdInfoStored(context)) {
            mUUID = EasySmartSharedPreferences.getAdvertisingIdInfo(context);
        }

        if (TextUtils.isEmpty(mUUID)) {
            // directExecutor runs the callback on whichever thread completes the lookup future, so
            // finishInit and the replayed requests also run on that thread.
            Futures.addCallback(AdIdentifierUtil.getAdvertisingIdInfoTask(context),
                    new FutureCallback<AdvertisingIdInfo>() {

                        @Override
                        public void onFailure(@NonNull Throwable t) {
                            Log.w(TAG, "Unable to get advertising id", t);

                            onDone();
                        }

                        @Override
                        public void onSuccess(@Nullable AdvertisingIdInfo info) {
                            // A null result or an empty id is treated as a failure. Init still
                            // completes, just without an id.
                            if (info == null || TextUtils.isEmpty(info.getId())) {
                                onFailure(new EasyNoAdvertisingInfoIdAvailable());
                                return;
                            }

                            // When the user limits ad tracking, the id is neither kept nor stored.
                            // mUUID stays empty, and requests carry an empty id segment.
                            if (!info.isLimitAdTrackingEnabled()) {
                                mUUID = info.getId();
                                EasySmartSharedPreferences.storeAdvertisingIdInfo(context, mUUID);
                            }

                            onDone();
                        }

                        private void onDone() {
                            finishInit();
                        }
                    }, MoreExecutors.directExecutor()
            );
        } else {
            finishInit();
        }
    }

    public boolean isAdvertisingInfoIdAvailable() {
        return !TextUtils.isEmpty(mUUID);
    }

    /**
     * Loads an ad in the given banner view, adding the app version name to the targets.
     *
     * @param smartBannerView The banner view used to load the ad.
     * @param args            Used to build the ad placement.
     * @param responseHandler handler for listening loadAd callbacks.
     */
    public void loadAd(@NonNull SASBannerView smartBannerView,
                       @NonNull EasySmartArgs args,
                       SASAdView.AdResponseHandler responseHandler) {

        synchronized (INIT_LOCK) {
            // Before init is done, the version name is read from the banner's own context, so the
            // target added next is not missing.
            if (mInitState != INIT_DONE && smartBannerView.getContext() != null) {
                mVersionName = AppsUtil.getVersionName(smartBannerView.getContext());
            }
        }

        completeArgsTargets(args);

        // This listener replaces any listener already set on the view. It forwards results to
        // responseHandler only when one is given.
        smartBannerView.setBannerListener(new EasySASBannerListener() {
            @Override
            public void onBannerAdFailedToLoad(SASBannerView smartBannerView, Exception e) {
                if (responseHandler != null) {
                    responseHandler.adLoadingFailed(e);
                }
            }

            @Override
            public void onBannerAdLoaded(SASBannerView smartBannerView, SASAdElement adElement) {
                if (responseHandler != null) {
                    responseHandler.adLoadingCompleted(adElement);
                }
            }
        });

        smartBannerView.loadAd(args.toSASAdPlacement());
    }

    /**
     * The adapter registered for tClass unwraps the top-level ad member before mapping the result
     * to tClass.
     */
    public <T extends EasyBasicSmartResponse> T parseJsonResponse(String json, Class<T> tClass) {
        Gson gson;
        synchronized (sGsonBuilder) {
            sGsonBuilder.registerTypeAdapter(tClass, new SmartAdResponseDeserializer());
            gson = sGsonBuilder.create();
        }

        return gson.fromJson(json, tClass);
    }

    public <T extends EasyBasicSmartResponse> void request(EasySmartArgs args,
                                                           EasyOnSmartNativeResult<T> easyOnSmartNativeResult) {
        // A false result means the request was queued or dropped, not rejected with an error.
        if (!checkInitBeforeRequest(args, easyOnSmartNativeResult)) {
            return;
        }

        // Missing required data fails synchronously on the calling thread, unlike network results,
        // which always arrive on the main thread.
        if (!args.isRequiredDataSet()) {
            easyOnSmartNativeResult.onSmartNativeError(new EasyInsufficientDataException());
            return;
        }

        completeArgsTargets(args);
        Uri uri = buildUri(args);

        // Runs the call asynchronously through Firebase Performance's OkHttp wrapper, so the
        // request is recorded by its network monitoring.
        FirebasePerfOkHttpClient.enqueue(mOkHttpClient.newCall(
                new Request.Builder().url(uri.toString()).build()), new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                ThreadUtil.postInMainThread(() -> easyOnSmartNativeResult.onSmartNativeError(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Parsing runs on a new thread, keeping the body read and Gson work off OkHttp's
                // callback thread.
                new Thread(() -> handleResponse(response, easyOnSmartNativeResult)).start();
            }

            private void handleResponse(@NonNull Response response, EasyOnSmartNativeResult result) {
                try {
                    // A non-2xx status or a missing body becomes EasyNoSmartAdAvailable. The body
                    // is closed first because it will not be read.
                    if (!response.isSuccessful() || response.body() == null) {
                        if (response.body() != null) {
                            response.body().close();
                        }
                        throw new EasyNoSmartAdAvailable();
                    }

                    // string() reads the whole body and closes it.
                    String json = response.body().string();

                    if (TextUtils.isEmpty(json)) {
                        throw new EasyNoSmartAdAvailable();
                    }

                    // JSON that is not an object wrapping an ad member ends up in the catch below
                    // and reaches the caller as onSmartNativeError.
                    T parsedResponse = parseJsonResponse(json, easyOnSmartNativeResult.getGenericClass());

                    // The raw text is kept on the parsed object alongside the mapped fields.
                    parsedResponse.setRawJson(json);

                    ThreadUtil.postInMainThread(() -> result.onSmartNativeSuccess(parsedResponse));
                } catch (Exception e) {
                    ThreadUtil.postInMainThread(() -> result.onSmartNativeError(e));
                }
            }
        });
    }

    public void requestSASNativeAdElement(EasySmartArgs args,
                                          EasyOnSASNativeResult<SASNativeAdElement> listener) {
        // Unlike request, this path neither queues nor waits. Any state other than done fails at
        // once with IllegalStateException.
        if (mInitState != INIT_DONE) {
            listener.onSmartNativeError(new IllegalStateException(
                    "EasySmartQueriesManager not initialized yet"));
            return;
        }

        if (!args.isRequiredDataSet()) {
            listener.onSmartNativeError(new EasyInsufficientDataException());
            return;
        }

        completeArgsTargets(args);

        SASAdPlacement adPlacement = args.toSASAdPlacement();
        // Uses the application context stored by init.
        SASNativeAdManager manager = new SASNativeAdManager(context, adPlacement);

        SASNativeAdManager.NativeAdListener nativeAdListener =
                new SASNativeAdManager.NativeAdListener() {
                    @Override
                    public void onNativeAdFailedToLoad(Exception e) {
                        ThreadUtil.postInMainThread(() -> listener.onSmartNativeError(e));
                    }

                    @Override
                    public void onNativeAdLoaded(SASNativeAdElement adElement) {
                        ThreadUtil.postInMainThread(() -> listener.onSmartNativeSuccess(adElement));
                    }
                };


        // The timeout is set on the shared SDK configuration, not on this manager, so it is not
        // limited to this one load.
        SASConfiguration.getSharedInstance().setAdCallTimeout(5000);
        manager.setNativeAdListener(nativeAdListener);
        manager.loadNativeAd();
    }

    public void setSmartBaseUrlForCusto(Uri smartBaseUrlForCusto) {
        mSmartBaseUrlForCusto = smartBaseUrlForCusto;
    }

    /**
     * Registered per response class by parseJsonResponse. It maps only the value of the top-level
     * ad member.
     */
    static class SmartAdResponseDeserializer implements JsonDeserializer<EasyBasicSmartResponse> {

        @Override
        public EasyBasicSmartResponse deserialize(JsonElement json,
                                                  Type typeOfT,
                                                  JsonDeserializationContext context)
                throws JsonParseException {
            // getAsJsonObject throws if the top level is not a JSON object. A missing ad member
            // gives null here, and that null becomes the mapped result.
            JsonElement jsonObject = json.getAsJsonObject().get("ad");

            // A fresh Gson is used because deserializing through the context with the same type
            // would call this adapter again.
            return new Gson().fromJson(jsonObject, typeOfT);
        }
    }

}
