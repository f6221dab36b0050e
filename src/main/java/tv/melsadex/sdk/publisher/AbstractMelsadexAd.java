/*
 * Connects an ad placement to a video player, an ad container and a listener, and relays player
 * and container events to that listener and to remote logging. The constructor sets up remote
 * logging parameters, starts an asynchronous remote config fetch and builds the video player,
 * unless the platform is unsupported, in which case it returns early and leaves the player null.
 * load and requestAdIfReady do nothing while adContainer is null, so it must be set first. load
 * creates a request tracker and sets the container's view listener; when onStateChange reports
 * state 1, requestAdIfReady asks the player for an ad, and the subclass's createAd turns returned
 * data into AdContent, which onAdLoaded attaches to the container. reset returns to an unloaded
 * state that can load again, while releaseAd tears everything down and nulls the context, so later
 * loads return at once.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import adcontent.AdContentData;
import adcontent.DisplayAdContentData;
import adrequest.AdRequestTracker;
import adrequest.RequestParamsListener;
import adrequest.TeadsAdEvents;
import adrequest.VideoPlayer;
import adrequest.VideoRequestCallback;
import advertising.AdvertisingInfo;
import browser.ExternalUrlHandler;
import click.UrlEvent;
import app.view.SdkSupport;
import config.ConfigManager;
import ad.container.AdContainer;
import ad.container.AdContainerListener;
import ad.container.InReadTopAdContainer;
import controller.AdController;
import deviceinfo.DeviceInfo;
import app.util.ResourceUtils;
import httpresult.HttpCall;
import httpresult.HttpCallback;
import httpresult.HttpClient;
import httpresult.HttpClientBuilder;
import httpresult.HttpRequest;
import httpresult.HttpResult;
import logging.ExtraParams;
import logging.Logger;
import logging.ParamsProvider;
import logging.RemoteLogger;
import melsadex.adplayback.VideoEventListener;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.utils.MelsadexError;

/**
 * One object implements all four callback interfaces, so player events and container events arrive
 * at the same state; subclasses supply only createAd.
 */
public abstract class AbstractMelsadexAd implements TeadsAdEvents, AdContainerListener, AdController, VideoEventListener {

    public static final String TAG = "a";

    /**
     * Set true only by onAdLoaded, and cleared by collapse, load failure, load error, video
     * failure, reset and releaseAd; while true, load and requestAdIfReady return without doing
     * anything.
     */
    protected boolean adLoaded;

    @Nullable
    protected AdContent currentAd;
    protected boolean autoPlay;
    /**
     * Stays null when the constructor returns early on an unsupported platform, and is nulled by
     * releaseAd after release and destroy.
     */
    private VideoPlayer videoPlayer;
    @Nullable
    private MelsadexAdListener eventListener;
    protected String placementId;
    protected Context context;

    /**
     * One tracker per load call; null before the first load and after reset or releaseAd, so every
     * tracking call checks it first.
     */
    protected AdRequestTracker adRequest;
    /**
     * True from load until onAdLoaded, a load failure, a load error, a video failure, reset or
     * releaseAd; it keeps a second load from starting meanwhile.
     */
    protected boolean loading;

    protected @NonNull MelsadexConfiguration configuration;

    @Nullable
    protected AdContainer adContainer;
    /**
     * Set whenever a load finishes or fails; the next load resets the container first and then
     * clears it.
     */
    protected boolean needsContainerReset;

    /**
     * The client and its call are kept so releaseAd can cancel a config fetch that is still
     * pending.
     */
    @Nullable
    private HttpClient httpClient;
    @Nullable
    private HttpCall remoteConfigCall;

    protected AbstractMelsadexAd(@NonNull Context context, String placementId,
                              @Nullable MelsadexAdListener eventListener, @NonNull MelsadexConfiguration configuration) {
        // Only the application context is stored, so the object is not tied to the lifetime of the
        // caller's component.
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.configuration = configuration;
        this.eventListener = eventListener;

        // The flavor string resource is looked up by name at run time; its value is sent as
        // sdkType in both the logger parameters and the ad request parameters.
        int flavorResId = ResourceUtils.getIdentifier(this.context, "string", "melsadex_flavor_name");
        String flavor = this.context.getString(flavorResId);

        // The logger and config manager are initialised before the fetch is queued, because its
        // response handler calls parseSettings on the one and save on the other.
        RemoteLogger.init(this.context);
        ConfigManager.of(this.context);
        loadRemoteConfig(this.context);

        // Default parameters add only appId; the call parameter provider below adds app, network
        // and device details.
        RemoteLogger.init(this.context).setDefaultParams(new ParamsProvider() {
            @Override
            public void provideParams(ExtraParams params) {
                params.params.put("appId", DeviceInfo.getAppId(AbstractMelsadexAd.this.context));
            }
        });

        RemoteLogger.init(this.context).setCallParams(new ParamsProvider() {
            @Override
            public void provideParams(ExtraParams params) {
                params.params.put("appVersion", DeviceInfo.getAppVersion(AbstractMelsadexAd.this.context));

                String carrier = DeviceInfo.getCarrier(AbstractMelsadexAd.this.context);
                // A carrier is added only when non-empty, so the key is absent rather than blank
                // when none is known.
                if (!TextUtils.isEmpty(carrier))
                    params.params.put("carrier", DeviceInfo.getCarrier(AbstractMelsadexAd.this.context));

                params.params.put("country", DeviceInfo.getCountry(AbstractMelsadexAd.this.context));
                params.params.put("locale", DeviceInfo.getLocale(AbstractMelsadexAd.this.context));
                params.params.put("network", DeviceInfo.getNetwork(AbstractMelsadexAd.this.context));

                params.params.put("sdkVersion", "2.5.12");
                params.params.put("deviceType", DeviceInfo.getDeviceType());
                params.params.put("deviceFamily", DeviceInfo.getDeviceFamily(AbstractMelsadexAd.this.context));
                params.params.put("deviceModel", DeviceInfo.getDeviceModel());
                params.params.put("osVersion", DeviceInfo.getOsVersion());
                params.params.put("service", "sdk");
                params.params.put("sdkType", flavor);
            }
        });

        // On an unsupported platform the feature check and player setup are skipped; load,
        // requestAdIfReady, reset and releaseAd each check support again and return, so the null
        // player is never touched.
        if (!SdkSupport.isSupported()) {

            RemoteLogger.init(this.context).log("unsupported", true, "pid", placementId,
                    "type", this.getClass().getSimpleName());
            Logger.warning(TAG, "This android version is not supported by Vidora Android SDK (<16)");
            return;
        }

        // An empty pattern adds no extra mime types; with the VPAID feature on, JavaScript types
        // are accepted as well, and the choice is logged as a feature event either way.
        String supportedMimeTypes = "";

        boolean vpaid = ConfigManager.of(this.context).isEnabled("VPAID");
        if (vpaid) {
            supportedMimeTypes = "application/(?i)(javascript|x-javascript)";
            RemoteLogger.init(this.context).log("feature", false, "pid", placementId, "enable", true,
                    "featureName", "VPAID", "type", this.getClass().getSimpleName());
        } else {
            RemoteLogger.init(this.context).log("feature", false, "pid", placementId, "enable", false,
                    "featureName", "VPAID", "type", this.getClass().getSimpleName());
        }

        // The player reports back to this object; (?i) applies from where it appears, so
        // "video/MP4" matches the first pattern but "VIDEO/mp4" does not.
        videoPlayer = new VideoPlayer(this.context, this, 7000, "video/.*(?i)(mp4|webm|matroska)",
                supportedMimeTypes, "parallax|classic");

        // Filled for each ad request: the same fields as the logger call parameters, plus a
        // non-empty location, userId, os, screen size, env and windowReferrerUrl.
        videoPlayer.setRequestParamsListener(new RequestParamsListener() {

            @Override
            public void addParams(Map<String, String> params) {
                params.put("appId", DeviceInfo.getAppId(AbstractMelsadexAd.this.context));
                params.put("appVersion", DeviceInfo.getAppVersion(AbstractMelsadexAd.this.context));

                String carrier = DeviceInfo.getCarrier(AbstractMelsadexAd.this.context);
                if (!TextUtils.isEmpty(carrier))
                    params.put("carrier", DeviceInfo.getCarrier(AbstractMelsadexAd.this.context));

                params.put("country", DeviceInfo.getCountry(AbstractMelsadexAd.this.context));
                params.put("locale", DeviceInfo.getLocale(AbstractMelsadexAd.this.context));
                params.put("network", DeviceInfo.getNetwork(AbstractMelsadexAd.this.context));

                if (!TextUtils.isEmpty(AdvertisingInfo.location))
                    params.put("location", AdvertisingInfo.location);

                params.put("sdkVersion", "2.5.12");
                params.put("deviceType", DeviceInfo.getDeviceType());
                params.put("deviceFamily", DeviceInfo.getDeviceFamily(AbstractMelsadexAd.this.context));
                params.put("deviceModel", DeviceInfo.getDeviceModel());
                params.put("osVersion", DeviceInfo.getOsVersion());

                params.put("service", "sdk");
                params.put("sdkType", flavor);
                params.put("userId", AdvertisingInfo.userId);
                params.put("os", "Android");

                params.put("screenHeight", String.valueOf(DeviceInfo.getScreenMetrics(AbstractMelsadexAd.this.context).heightPixels));
                params.put("screenWidth", String.valueOf(DeviceInfo.getScreenMetrics(AbstractMelsadexAd.this.context).widthPixels));
                params.put("env", DeviceInfo.getEnv());
                // Uses configuration.userId when set, otherwise builds one from the app id, e.g.
                // an app id of com.example.app gives "mobileappid:com.example.app".
                String referrer = configuration.userId != null
                        ? configuration.userId : "mobileappid:" + DeviceInfo.getAppId(AbstractMelsadexAd.this.context);

                params.put("windowReferrerUrl", referrer);
            }
        });
        videoPlayer.init(placementId, AdContent.PlacementAdType.PlacementAdTypeNativeVideo.toString());
    }

    /**
     * Returns without a request when an ad is already loaded, the platform is unsupported or no
     * container is attached; it does not check loading, so a slot report during a load can still
     * request.
     */
    private void requestAdIfReady() {
        if (adLoaded || !SdkSupport.isSupported() || adContainer == null) {
            return;
        }
        Logger.info(TAG, "requestAd");
        if (context != null)
            RemoteLogger.init(context).log("requestAd", false, "pid", placementId,
                    "type", this.getClass().getSimpleName());

        // Results arrive asynchronously, so each branch rechecks the container and context, which
        // releaseAd may have nulled in the meantime.
        videoPlayer.requestAd(new VideoRequestCallback() {
            @Override
            public void onLoadSuccess(AdContentData data) {
                if (adContainer == null) {
                    return;
                }

                if (adContainer instanceof InReadTopAdContainer
                        && data != null
                        && data instanceof DisplayAdContentData) { // display ad data is rejected by the in-read top container

                    // The rejection is reported on several channels: the container is told, the
                    // data tracks code 405, and InternalError carrying "405" goes to the tracker
                    // and then to onAdLoadingFailed.
                    adContainer.notifyLoadFailed();

                    if (context != null) {
                        data.trackErrorCode(context, 405);
                    }
                    MelsadexError melsadexError = MelsadexError.InternalError;
                    melsadexError.setAdditionalError("405");


                    if (context != null && adRequest != null)
                        adRequest.trackError(context, placementId, melsadexError);
                    onAdLoadingFailed(melsadexError);
                    return;
                }

                // After releaseAd the context is null, so no content is built and the rest of the
                // success path is skipped; success alone does not set adLoaded, which waits for
                // onAdLoaded.
                if (context != null)
                    currentAd = createAd(context, configuration, data);
                if (currentAd != null) {

                    if (context != null && adRequest != null)
                        adRequest.trackSuccess(context, placementId);
                    // The new data is applied along with the autoPlay flag only after success has
                    // been tracked.
                    currentAd.replaceAdData(data, autoPlay);

                    // The result log needs a current asset, since its media type and the asset
                    // itself are logged.
                    if (context != null && data != null && data.getCurrentAsset()!= null)
                        RemoteLogger.init(context).log("adRequestResult", false, "pid", placementId, "mediaType",
                                data.getCurrentAsset().mediaType, "type", AbstractMelsadexAd.this.getClass().getSimpleName(), "success", true, "mediafile", data.getCurrentAsset());


                }
            }

            @Override
            public void onLoadError(MelsadexError melsadexError) {
                // Clears the flags, tells the container, tracks the error, then hands off to
                // onAdLoadingFailed, which clears the flags again and notifies the listener.
                Logger.info(TAG, "Fail to load the Ad : " + melsadexError.toString());
                loading = false;
                adLoaded = false;
                if (adContainer != null)
                    adContainer.notifyLoadFailed();
                if (context != null && adRequest != null)
                    adRequest.trackError(context, placementId, melsadexError);
                onAdLoadingFailed(melsadexError);
            }
        });
    }

    /**
     * Builds a client and queues one fetch of the remote config JSON, returning quietly if the
     * builder, client or call comes back null.
     */
    private void loadRemoteConfig(final Context context) {
        HttpClientBuilder builder = new HttpClientBuilder();
        httpClient = builder.build();
        HttpRequest.HttpRequestBuilder requestBuilder = builder.requestBuilder();
        if (requestBuilder == null || httpClient == null) {
            return;
        }
        HttpRequest req = requestBuilder
                .url("https://cdn.adsdk.example/media/sdk/1.0.3/remote_config.json")
                .build();
        remoteConfigCall = httpClient.newCall(req);
        if (remoteConfigCall == null) {
            return;
        }
        // A failed fetch is only logged; a non-success response has its body closed and discarded,
        // and a successful body is parsed by the logger and saved by the config manager.
        remoteConfigCall.enqueue(new HttpCallback() {
            @Override
            public void onFailure(HttpCall httpCall, Exception e) {
                Logger.warning(TAG, "Could not load remote config: " + e);
            }

            @Override
            public void onResponse(HttpCall httpCall, HttpResult httpResult) {
                try {
                    if (!httpResult.isSuccessful()) {
                        httpResult.body().close();
                        return;
                    }
                    String content = httpResult.body().string();
                    RemoteLogger.init(context).parseSettings(content);
                    ConfigManager.of(context).save(content);
                    httpResult.body().close();
                } catch (Throwable thrown) {
                    // sneakyThrow always throws, so this outer throw is never reached; it lets the
                    // statement end the block under the language's flow rules while any throwable,
                    // checked or not, escapes unwrapped.
                    throw sneakyThrow(thrown);
                }
            }

            // rethrows checked exceptions unchanged
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to the type parameter is unchecked and erased, so nothing is checked at
                // run time and the original throwable propagates as it is.
                throw (T) thrown;
            }
        });
    }

    /**
     * Container errors are only logged; the listener is not told.
     */
    @Override
    public void onError(MelsadexError error) {
        Logger.warning(TAG, "onContainerError: " + error);
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("error", true, "pid", this.placementId,
                    "type", this.getClass().getSimpleName(), "error", error);
    }

    @Override
    public void onMute() {
        Logger.info(TAG, "melsadexAdDidMute");
        if (eventListener != null) {
            eventListener.melsadexAdDidMute();
        }
    }

    /**
     * Resets the container and clears adLoaded so a later load can proceed, leaving currentAd and
     * loading as they are; the hide log carries the playback duration.
     */
    @Override
    public void onAdCollapsed(int duration) {
        Logger.info(TAG, "adDidCollapse");
        if (adContainer != null)
            adContainer.resetAdContainer();
        adLoaded = false;
        if (eventListener != null) {
            eventListener.melsadexAdDidCollapse();
        }
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("hide", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName(), "playbackTime", duration);
    }

    public void notifyAdCleaned() {
        Logger.info(TAG, "melsadexAdDidClean");
        if (eventListener != null) {
            eventListener.melsadexAdDidClean();
        }
    }

    /**
     * Reached from the no-network, rejected-data, load-error and no-slot paths; setting
     * needsContainerReset makes the next load reset the container before starting.
     */
    public void onAdLoadingFailed(MelsadexError error) {
        Logger.info(TAG, "adLoadingFailed");
        loading = false;
        adLoaded = false;
        needsContainerReset = true;
        if (eventListener != null) {
            eventListener.melsadexAdDidFailLoading(error);
        }
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("adRequestResult", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName(), "success", false, "error", error.name(),
                    "codeError", error.getAdditionalError(), "desc", error);
    }

    /**
     * Teardown order: cancel the config fetch, release and destroy the player, reset the content,
     * free container resources, then null the fields and reset the logger.
     */
    public void releaseAd() {
        if (!SdkSupport.isSupported() || adContainer == null) {
            return;
        }
        if (adContainer.getAdContent() != null) {
            Logger.debug(TAG, "clean hash #" + this.hashCode());
        }

        if (!SdkSupport.isSupported()) {
            return;
        }

        // The call is cancelled through the client that created it.
        if (remoteConfigCall != null)
            remoteConfigCall.cancel(httpClient);
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer.destroy();
            videoPlayer = null;
        }

        if (currentAd != null)
            currentAd.reset();
        if (adContainer != null)
            adContainer.releaseResources();

        // With context and adContainer null, load and the event handlers that check them return
        // early from now on, so the object cannot load again.
        configuration = null;
        eventListener = null;
        adContainer = null;
        currentAd = null;
        loading = false;
        adLoaded = false;
        context = null;
        adRequest = null;
        // The logger is reached through its static instance here rather than init, so no logger is
        // created just to be reset.
        RemoteLogger logger = RemoteLogger.getInstance();

        if (logger != null)
            logger.reset();

        notifyAdCleaned();
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Returns silently when already loading, already loaded, unsupported, released or without a
     * container; in none of these cases is the listener told.
     */
    public void load() {
        if (loading || adLoaded || !SdkSupport.isSupported() || context == null || adContainer == null) {
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no connected network, the failure is reported without creating an AdRequestTracker.
        // adRequest stays null, so nothing is tracked for this attempt.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            onAdLoadingFailed(MelsadexError.ConnectionError);
            return;
        }

        Logger.info(TAG, "Load...");
        // Clears what a previous ad or failed attempt left in the container before a new attempt
        // uses it.
        if (needsContainerReset) {
            adContainer.resetAdContainer();
            needsContainerReset = false;
        }

        // A fresh AdRequestTracker is made for each load, and slot and result tracking go to it. Setting
        // loading before startLoading makes any load() call made during startLoading return early.
        adRequest = new AdRequestTracker(this);
        loading = true;
        adRequest.trackLoad(context, placementId);
        adContainer.setViewListener();
        RemoteLogger.init(context).log("load", false, "pid", placementId, "type", this.getClass().getSimpleName());
    }

    /**
     * Resumes the container only when content exists; pause below mirrors it.
     */
    public void play() {
        if (currentAd != null) {
            if (adContainer != null)
                adContainer.resume();
        }
    }

    public void pause() {
        if (currentAd != null) {
            if (adContainer != null)
                adContainer.pause();
        }
    }

    /**
     * Unlike releaseAd, keeps the context, listener, configuration and player (released, not
     * destroyed), and leaves needsContainerReset as it is, so load can run again.
     */
    public void reset() {
        if (!SdkSupport.isSupported() || adContainer == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("reset # hash ");
        builder.append(this.hashCode());
        // The debug line names the container's content id, or notes that there is none.
        if (adContainer.getAdContentId() == null) {
            builder.append(" #not in registry");
        } else {
            builder.append(" #");
            builder.append(adContainer.getAdContentId());
        }
        Logger.debug(TAG, builder.toString());

        if (videoPlayer != null)
            videoPlayer.release();
        if (currentAd != null)
            currentAd.reset();
        // The container is reset here directly, after the player and content are released.
        adContainer.resetAdContainer();
        currentAd = null;

        adRequest = null;
        loading = false;
        adLoaded = false;

    }

    @Override
    public void onPause() {
        Logger.info(TAG, "melsadexAdWillStop");
        if (eventListener != null) {
            eventListener.melsadexAdWillStop();
        }
    }

    @Override
    public void onAdWillLoad() {
        Logger.info(TAG, "adWillLoad");
        if (eventListener != null) {
            eventListener.melsadexAdWillLoad();
        }
    }

    @Override
    public void onCompleteView() {
        Logger.info(TAG, "videoDidEnterFullscreen");
        if (eventListener != null) {
            eventListener.melsadexAdDidTakeOverFullScreen();
        }
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("fullscreen", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName(), "state", "open");
    }

    @Override
    public void onPlaybackRequested() {
        if (adContainer != null)
            adContainer.setActive(true);
    }

    @Override
    public void onAdWillExpand() {
        Logger.info(TAG, "adWillExpand");
        if (eventListener != null) {
            eventListener.melsadexAdWillExpand();
        }
    }

    @Override
    public void onBrowserOpened() {
        Logger.info(TAG, "melsadexVideoDidOpenBrowser");
        if (eventListener != null) {
            eventListener.melsadexAdDidOpenInternalBrowser();
        }
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("browser", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName(), "state", "open");
    }

    /**
     * Forwards to the listener's stop callback.
     */
    @Override
    public void onResumePlayback() {
        Logger.info(TAG, "melsadexAdDidStop");
        if (eventListener != null) {
            eventListener.melsadexAdDidStop();
        }
    }

    @Override
    public void onEndPlayback() {
        Logger.info(TAG, "melsadexAdWillDismissFullscreen");
        if (eventListener != null) {
            eventListener.melsadexAdWillDismissFullscreen();
        }
    }

    @Override
    public void onVideoSkipped() {
        Logger.info(TAG, "melsadexVideoDidSkip");
        if (eventListener != null) {
            eventListener.melsadexAdSkipButtonTapped();
        }
    }

    /**
     * Ignored before a container is attached and after releaseAd.
     */
    @Override
    public void onStateChange(int state) {
        if (context == null || adContainer == null)
            return;

        // 1: slot available, 0: slot will request, -1: slot not available
        String message = "onSlotAvailability";
        if (state == 1) {
            message += " SLOT_AVAILABLE";
        } else if (state == 0) {
            message += " SLOT_WILL_REQUEST";
        } else {
            message += " SLOT_NOT_AVAILABLE";
        }
        Logger.debug(TAG, message);

        // State 0 logs only a slot request; any other value logs a "found" event with found true
        // only for 1, and values other than 1 and -1 trigger neither a request nor a failure.
        if (state == 0) {
            RemoteLogger.init(context).log("requestSlot", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName());
        } else {
            RemoteLogger.init(context).log("found", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName(), "found", state == 1);

            if (state == 1) {
                // The request is made before tracking; with no prior load, adRequest is null, so
                // slot availability is not tracked and onAdVisible is not called.
                requestAdIfReady();

                if (adRequest != null) {
                    adRequest.trackSlotAvailability(context, placementId, true);
                    // For an in-read top container a found slot also counts as reached, so
                    // slot-reached tracking and logging follow at once.
                    if (adContainer instanceof InReadTopAdContainer) {
                        onAdVisible();
                    }
                }

            } else if (state == -1) {

                // The failure path runs first, clearing the flags and sending the failure
                // callback; the listener then also hears the separate no-slot callback, and the
                // tracker records the slot as unavailable.
                onAdLoadingFailed(MelsadexError.NoSlotAvailable);
                if (eventListener != null)
                    eventListener.melsadexAdNoSlotAvailable();
                if (adRequest != null)
                    adRequest.trackSlotAvailability(context, placementId, false);
            }
        }
    }

    /**
     * Marks the container inactive only while a loaded ad has content; onPlaybackRequested sets it
     * active again.
     */
    @Override
    public void onBuffering() {
        if (!adLoaded || adContainer == null || currentAd == null) {
            return;
        }
        adContainer.setActive(false);
    }

    @Override
    public void onRequestHideContainer() {
        Logger.info(TAG, "melsadexVideoRequestHideContainer");
        if (adContainer != null)
            adContainer.hideAdContainer();
    }

    @Override
    public void onStartView() {
        Logger.info(TAG, "melsadexAdDidStart");
        if (eventListener != null) {
            eventListener.melsadexAdDidStart();
        }
    }

    @Override
    public void onAdWillCollapse() {
        Logger.info(TAG, "adWillCollapse");
        if (eventListener != null) {
            eventListener.melsadexAdWillCollapse();
        }
    }

    /**
     * Forwards to the listener's resume callback.
     */
    @Override
    public void onMidpointView() {
        Logger.info(TAG, "melsadexAdDidResume");
        if (eventListener != null) {
            eventListener.melsadexAdDidResume();
        }
    }

    @Override
    public void onRequestShowContainer() {
        Logger.info(TAG, "melsadexVideoRequestShowContainer");
        if (adContainer != null)
            adContainer.showAdContainer();
    }

    @Override
    public void onRequestPause() {
        Logger.info(TAG, "melsadexAdDidPause");
        if (eventListener != null) {
            eventListener.melsadexAdDidPause();
        }
    }

    @Override
    public void onBrowserClosed() {
        Logger.info(TAG, "melsadexVideoDidCloseBrowser");
        if (eventListener != null) {
            eventListener.melsadexAdDidClickBrowserClose();
        }
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("browser", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName(), "state", "close");
    }

    @Override
    public void onAdLoaded() {
        Logger.info(TAG, "adDidLoad");
        loading = false;
        // Setting needsContainerReset here makes the next load start from a reset container.
        needsContainerReset = true;
        adLoaded = true;
        // currentAd is attached only if the container holds no content yet, so an existing content
        // object is kept. The listener hears melsadexAdDidLoad only when both the ad and the
        // container exist.
        if (currentAd != null && adContainer != null) {
            if (adContainer.getAdContent() == null) {
                adContainer.setAdContent(currentAd);
            }
            Logger.debug(TAG, "didLoad registry #" + adContainer.getAdContentId() + " hash:" + this.hashCode());
            if (eventListener != null) {
                eventListener.melsadexAdDidLoad();
            }
        }
    }

    /**
     * The URL opens externally when configuration.showControls is false; after releaseAd the null
     * context makes this a no-op.
     */
    @Override
    public void onOpenUrl(String action) {
        if (context != null) {
            UrlEvent event = new UrlEvent(action);
            event.setExternal(!configuration.showControls);
            ExternalUrlHandler.getInstance().open(context, event);
        }
    }

    /**
     * Slot-reached tracking needs a tracker from a load call; the log entry needs only an attached
     * container.
     */
    @Override
    public void onAdVisible() {
        if (adRequest != null && context != null) {
            adRequest.trackSlotReached(context, placementId);
        }
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("slotReached", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName());
    }

    /**
     * Makes the same flag changes as onAdLoadingFailed but also hides the container, reports
     * InternalError straight to the listener and leaves the tracker untouched; the log message is
     * empty when no exception is given.
     */
    @Override
    public void onVideoFailed(@Nullable Exception e) {
        Logger.info(TAG, "videoDidFailPlayingVideo");
        if (adContainer != null)
            adContainer.hideAdContainer();
        loading = false;
        adLoaded = false;
        needsContainerReset = true;
        if (eventListener != null) {
            eventListener.melsadexAdDidFailLoading(MelsadexError.InternalError);
        }
        if (context != null && adContainer != null) {
            RemoteLogger.init(context).log("error", true, "pid",
                    this.placementId, "type", this.getClass().getSimpleName(), "method",
                    "DidFailReadMedia", "message", e != null ? e.getMessage() : "");
        }
    }

    /**
     * Restores the content view only when mute is false; in both cases the listener hears the
     * full-screen dismissal and a fullscreen close is logged.
     */
    @Override
    public void onMuteChanged(boolean mute) {
        Logger.info(TAG, "melsadexAdDidDismissFullscreen");
        if (!mute && adContainer != null) {
            adContainer.setAdContentView();
        }

        if (eventListener != null) {
            eventListener.melsadexAdDidDismissFullscreen();
        }
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("fullscreen", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName(), "state", "close");
    }

    /**
     * The listener is told the ad expanded, and a show event is logged when a container is
     * attached.
     */
    @Override
    public void onAdExpanded() {
        Logger.info(TAG, "adDidExpand");
        if (eventListener != null) {
            eventListener.melsadexAdDidExpand();
        }
        if (context != null && adContainer != null)
            RemoteLogger.init(context).log("show", false, "pid", this.placementId,
                    "type", this.getClass().getSimpleName());
    }

    @Override
    public void onUnmute() {
        Logger.info(TAG, "melsadexAdDidUnmute");
        if (eventListener != null) {
            eventListener.melsadexAdDidUnmute();
        }
    }

    /**
     * Opens the container full screen before telling the listener, so the listener sees the
     * takeover already under way.
     */
    @Override
    public void onReset() {
        Logger.info(TAG, "videoWillEnterFullscreen");

        if (adContainer != null) {
            adContainer.openFullscreen();
        }
        if (eventListener != null) {
            eventListener.melsadexAdWillTakerOverFullScreen();
        }
    }

    /**
     * Called with the application context on each successful response; returning null drops the
     * data, so neither success tracking nor replaceAdData happens and currentAd becomes null.
     */
    protected abstract AdContent createAd(Context context, MelsadexConfiguration configuration,
                                          AdContentData data);
}
