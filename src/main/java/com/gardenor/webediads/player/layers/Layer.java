/*
 * Base for player layers: it binds a root view containing the ExoPlayer view, preroll area and
 * loading screen to an ExoPlayerWrapper, turns ad, cast and playback changes into Google Analytics
 * tags and PlayerEvents for the host's PlayerInterface, and runs a once-per-second progress tick
 * through LayerHandler that subclasses hook with eachSecondProgress and continueUpdate. VAST
 * responses arrive through vastLoadingResponse, which stores the model and then notifies the
 * registered VastResponse. mMediaData is only created in setVideoURI, so setVideoURI must run
 * before onReadyToPlay or setVideoInfos touch it. The media session exists only after play on a TV
 * device, and the volume receiver is registered only while a volume listener is set.
 */
package com.gardenor.webediads.player.layers;

import reporting.SdkVersionReporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import tracking.TrackingEvent;
import vastmodel.VastAdModel;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.gardenor.util.network.NetworkUtil;
import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.interfaces.OnBackClickListener;
import com.gardenor.webediads.player.interfaces.OnVolumeChangedListener;
import com.gardenor.webediads.player.interfaces.PlayerInterface;
import com.gardenor.webediads.player.models.MediaData;
import com.gardenor.webediads.player.models.PercentProgressionChecker;
import com.gardenor.webediads.player.models.PlayerEvent;
import com.gardenor.webediads.player.models.PlayerParams;
import com.gardenor.webediads.player.models.StepProcess;
import com.gardenor.webediads.player.models.UiConfiguration;
import com.gardenor.webediads.player.models.tags.ga.CustomDimensions;
import com.gardenor.webediads.player.models.tags.ga.CustomMetrics;
import com.gardenor.webediads.player.models.tags.ga.TaggingGA;
import com.gardenor.webediads.player.models.tags.global.PercentTracking;
import com.gardenor.webediads.player.tv.NowPlayingUtils;
import com.gardenor.webediads.player.util.MediaPlayerStateWrapper;
import com.gardenor.webediads.player.util.exoplayer.ExoPlayerWrapper;
import com.gardenor.webediads.player.vast.VASTClient;
import com.gardenor.webediads.player.views.ImaCancelButton;
import com.gardenor.webediads.player.views.LoadingScreen;

import java.util.List;

/**
 * Basic class for MainPlayerLayer and PostrollPlayerLayer
 * Use Handler to get update values each seconds
 */
public abstract class Layer implements LoadingScreen.OnCancelLoadingListener, View.OnClickListener, OnBackClickListener, MediaPlayerStateWrapper.OnPreparedListener {

    /**
     * Log tag used when a VAST load fails.
     */
    private static final String TAG = "Layer";
    /**
     * Tick period in milliseconds; the handler also uses it to realign each tick to the next whole
     * second of playback position.
     */
    public static final int UPDATE_DELAY = 1000;

    /**
     * Action and extra keys of the local broadcast built by sendVastErrorEvent: layer class name,
     * VAST url and the thrown exception.
     */
    public static final String VAST_ERROR_ACTION = "com.gardenor.webediads.player.action.VAST_ERROR";
    public static final String VAST_ERROR = "com.gardenor.webediads.player.vastError";
    public static final String VAST_URL = "com.gardenor.webediads.player.vastUrl";
    public static final String LAYER_TYPE = "com.gardenor.webediads.player.layerType";

    /**
     * Notified by vastLoadingResponse once VASTClient finishes; onVastSuccess comes only after the
     * model has been stored with setVastModel.
     */
    public interface VastResponse {
        public void onVastError(Exception e);
        public void onVastSuccess();
    }

    private VastResponse vastResponse;
    private PlayerInterface playerInterface;
    private StyledPlayerView exoPlayerView;
    private LoadingScreen loadingScreen;
    private final ViewGroup prerollLayout;
    private final ImaCancelButton cancelButton;

    /**
     * Set by release and never cleared in this class, so a released layer keeps reporting true.
     */
    private boolean isReleased = false;

    public RelativeLayout rootView;
    protected VastAdModel vastModel;

    /**
     * Per-layer flag, reset by setVideoURI, so each new video raises PlayerEvent.Start exactly
     * once, on its first play.
     */
    private boolean isStartEventSent = false;
    /**
     * Static, so it is shared by every Layer in the process: only the first Layer constructed
     * sends the "video-player"/"starts" tag.
     */
    private static boolean isPlayerStartEventSent = false;

    /**
     * Null until onReadyToPlay builds it from the media duration and
     * PercentTracking.trackingPercentages; it is rebuilt on every ready callback.
     */
    protected PercentProgressionChecker percentProgressionChecker;

    protected int latestPercentProgression;

    private PlayerParams playerParams;
    /**
     * Defaults to true and is applied to the wrapper in the constructor; setCastEnabled keeps this
     * field and the wrapper in step.
     */
    private boolean isCastEnabled = true;

    private OnVolumeChangedListener onVolumeChangedListener;

    /**
     * Manage player listeners
     */
    private ExoPlayerWrapper exoPlayerWrapper;

    /**
     * Non-null only while a volume listener is registered; unsetVolumeChangedListener uses it to
     * know whether to unregister.
     */
    private VolumeKeyReceiver keyReceiver;

    /**
     * Created during field initialisation with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that constructs the Layer.
     */
    protected Layer.LayerHandler mHandler = new LayerHandler();

    /**
     * This callback is called just after the player is prepared and ready to be played
     */
    protected void onReadyToPlay() {
        // Duration is stored into mMediaData, which is null until setVideoURI has run.
        int duration = getExoPlayerWrapper().getDuration();
        mMediaData.setDuration(duration);
        if (mSession != null) {
            NowPlayingUtils.updateMetadata(getContext(), mSession, mMediaData);
        }
        // A fresh checker replaces any previous one, so percentage tracking starts over for the
        // newly prepared media.
        percentProgressionChecker = new PercentProgressionChecker(duration, PercentTracking.trackingPercentages);
    }

    private void showCancelButton() {
        // addView would throw if the button already had a parent; the check lets LOADED fire more
        // than once without a crash.
        if (cancelButton.getParent() == null) {
            prerollLayout.addView(cancelButton);
        }
    }

    /**
     * handle extra tracking event, must be redefine by child
     * @param trackingEvent current tracking event
     */
    protected void handleTrackingEvents(TrackingEvent trackingEvent) {};

    /**
     * This callback is called each time exo player has ended the video
     * Must be redefine by child
     */
    protected void onVideoEnded() {};

    /**
     * Message codes: 1 is the progress tick, 5 carries a TrackingEvent in obj, and any other code
     * is passed to handleMessages for subclasses.
     */
    protected class LayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sync up progress
                case 1:
                    // Drops any tick already queued so that only one pending tick exists, even if
                    // startEachSecondTimer was called several times.
                    removeMessages(1);
                    int currentPosition = getExoPlayerWrapper().getCurrentPosition();
                    eachSecondProgress(currentPosition);
                    if (continueUpdate()) {
                        // Delay is what remains of the current second: at position 2350 ms it is
                        // 1000 - 350 = 650 ms, so the next tick lands near 3000 ms; at an exact
                        // multiple such as 3000 it waits a full 1000 ms.
                        this.sendMessageDelayed(this.obtainMessage(1), UPDATE_DELAY - (currentPosition % UPDATE_DELAY));
                    }
                    break;
                // Send tracking event
                case 5:
                    // Tracking events are dropped while no VAST model is loaded.
                    if (getVastModel() != null) {
                        handleTrackingEvents((TrackingEvent) msg.obj);
                    }
                    break;
                default:
                    handleMessages(msg);
                    break;
            }
        }

        /**
         * send tracking message
         *
         * @param trackingEvent event to be tracked
         */
        public void sendTrackingEvent(TrackingEvent trackingEvent) {
            // Posted rather than handled directly, so handleTrackingEvents runs later on the
            // handler's thread.
            sendMessage(obtainMessage(5, trackingEvent));
        }
    }

    /**
     * Must be redefine by child
     */
    @Deprecated
    public void onVideoViewChanged() {}

    /**
     * for any specific messages sent by child
     * Must be redefine by child
     */
    protected void handleMessages(Message msg) {
    }

    private void blackScreen() {
    }

    /**
     * boolean to allow secondprogress
     */
    protected boolean continueUpdate() {
        // Returning false from an override stops the tick from rescheduling after the current run.
        return true;
    }

    /**
     * specific behaviour called each second
     * Must be redefine by child
     */
    protected void eachSecondProgress(int currentPosition) {
    }


    /**
     * mMediaData is replaced on each setVideoURI; mSession is created only by play on TV devices
     * and is otherwise null, which every user checks.
     */
    MediaData mMediaData;
    MediaSession mSession;

    public VastAdModel getVastModel() {
        return vastModel;
    }

    /**
     * Called before host has been killed
     */
    public void onDestroy() {
        // Lifecycle calls are forwarded to the wrapper as they are; this class adds nothing of its
        // own to them.
        exoPlayerWrapper.onDestroy();
    }

    /**
     * Called anytime the main activity is paused
     */
    public void onPause() {
        exoPlayerWrapper.onPause();
    }

    @Override
    public void onPrepared(MediaPlayerStateWrapper mediaPlayerStateWrapper) {
            // Both this MediaPlayerStateWrapper callback and the wrapper's onPlayerReadyToPlay end
            // up in onReadyToPlay.
            onReadyToPlay();
    }

    /**
     * Called when the activity is created or is raised again
     */
    public void onResume() {
        exoPlayerWrapper.onResume();
    }

    /**
     * create instance
     *
     * @param rootView     parent view
     * @param playerParams player parameters
     */
    public Layer(View rootView, PlayerInterface playerInterface, PlayerParams playerParams) {
        // Fields are assigned first because raiseGoogleAnalyticsEvent below needs playerInterface
        // and playerParams.
        this.playerInterface = playerInterface;
        this.playerParams = playerParams;
        this.rootView = (RelativeLayout) rootView;

        // Checked and set together, so the app-wide "starts" tag goes out once per process.
        if (!isPlayerStartEventSent) {
            isPlayerStartEventSent = true;
            raiseGoogleAnalyticsEvent("video-player", "starts");
        }

        // The root layout must contain these three ids; the cast on rootView above also requires
        // it to be a RelativeLayout.
        exoPlayerView = rootView.findViewById(R.id.webediads_exo_player_video_view);

        prerollLayout = rootView.findViewById(R.id.webediads_player_video_preroll_header_footer);

        loadingScreen = rootView.findViewById(R.id.webediads_player_loading_screen);
        loadingScreen.skin(playerParams.getUiConfiguration());
        // Built and skinned now but attached to prerollLayout only when an ad reports LOADED.
        cancelButton = new ImaCancelButton(getContext());
        cancelButton.skin(playerParams.getUiConfiguration());

        // Cancelling the loading screen reaches the host through onCancelLoading.
        loadingScreen.setOnCancel(this);

        showLoadingScreen();

        // The wrapper needs the views found above, so it is created after the lookups.
        exoPlayerWrapper = new ExoPlayerWrapper(getContext(), exoPlayerView, prerollLayout, playerParams);
        exoPlayerWrapper.setCastEnabled(this.isCastEnabled);
        exoPlayerWrapper.setExoPlayerState(new ExoPlayerWrapper.ExoPlayerState() {
            @Override
            public void onPlayerEnded() {
                Layer.this.onVideoEnded();
            }

            @Override
            public void onPlayerReadyToPlay() {
                Layer.this.onReadyToPlay();
            }

            @Override
            public void onPlayerEvent(AdEvent adEvent) {
                // IMA ad events are mapped to GA actions using the category from TaggingGA; event
                // types not listed are ignored.
                switch (adEvent.getType()) {
                    case STARTED:
                        // Keeps the cancel button drawn above the ad views added once the ad
                        // starts.
                        Layer.this.raiseGoogleAnalyticsEvent("starts");
                        cancelButton.bringToFront();
                        break;
                    case LOADED:
                        // The first ad load attaches the cancel button and sends the same
                        // "calls-vast" tag that loadVastModel sends.
                        Layer.this.showCancelButton();
                        Layer.this.raiseGoogleAnalyticsEvent("video-player", "calls-vast");
                        break;
                    case FIRST_QUARTILE:
                        Layer.this.raiseGoogleAnalyticsEvent("play-25");
                        break;
                    case MIDPOINT:
                        Layer.this.raiseGoogleAnalyticsEvent("play-50");
                        break;
                    case THIRD_QUARTILE:
                        Layer.this.raiseGoogleAnalyticsEvent("play-75");
                        break;
                    case COMPLETED:
                        Layer.this.raiseGoogleAnalyticsEvent("finish");
                        break;
                    case CLICKED:
                        Layer.this.raiseGoogleAnalyticsEvent("click");
                        break;
                    case SKIPPED:
                        // The skip tracking event goes through the handler and is handled only if
                        // a VAST model is loaded.
                        Layer.this.getHandler().sendTrackingEvent(TrackingEvent.skip);
                        Layer.this.raiseGoogleAnalyticsEvent("skip");
                        break;
                    case ALL_ADS_COMPLETED:
                        // Detaches the cancel button after the last ad; removeView ignores a view
                        // that is not a child.
                        prerollLayout.removeView(cancelButton);
                        break;
                }
            }
        });
        // Cast session start is reported both as a PlayerEvent and as a GA tag.
        exoPlayerWrapper.setChromeCastState(new ExoPlayerWrapper.ChromeCastState() {
            @Override
            public void onSessionStarted() {
                Layer.this.raisePlayerEvent(PlayerEvent.Chromecast);
                Layer.this.raiseGoogleAnalyticsEvent("chromecast");
            }
        });

        // Called last, after the wrapper and its callbacks are in place.
        onVideoViewChanged();
    }

    @Override
    public void onCancelLoading() {
        // The host may be null here; the raise methods below do not check for it.
        if (playerInterface != null) {
            playerInterface.onCancelLoading();
        }
    }

    @Override
    public void onBackClicked() {
    }

    @Override
    public void onClick(View v) {
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public Resources getResources() {
        return rootView.getResources();
    }

    public UiConfiguration getUiConfiguration() {
        return playerParams.getUiConfiguration();
    }

    /**
     * The step is chosen by runtime type and passed to onPlayerEvent; any other subclass yields
     * null.
     */
    public StepProcess getCurrentStep(){
        if (this instanceof PostrollPlayerLayer) {
            return StepProcess.POSTROLL;
        } else if (this instanceof MainPlayerLayer){
            return StepProcess.CONTENT;
        }

        return null;
    }

    public LayerHandler getHandler() {
        return mHandler;
    }

    public void hideLoadingScreen() {
        loadingScreen.hide();
    }

    /**
     * Hit the tracking urls of the current VAST model and drop its first ad if any
     */
    public void hitEventualBlackAd() {
        // Does nothing without a model; otherwise hits the model's tracking urls and then drops
        // its first ad when the queue is non-empty.
        VastAdModel vastModel = this.vastModel;
        if (vastModel == null) {
            return;
        }
        List list = vastModel.getHitUrls();
        NetworkUtil.hit(list);
        // Logged only when there was something to hit.
        if (list != null && !list.isEmpty()) {
            Log.d("Hitman", "ad with id = 0 " + list.toString());
        }
        if (this.vastModel.getAdQueueSize() > 0) {
            this.vastModel.removeFirstAd();
        }
    }

    /**
     * Check if the player was correctly released
     *
     * @return the result
     */
    public boolean isReleased() {
        return isReleased;
    }

    public void setVastResponse(VastResponse listener) {
        this.vastResponse = listener;
    }

    public VastResponse getVastResponse() {
        return vastResponse;
    }

    VASTClient.Response vastLoadingResponse = new VASTClient.Response() {
        @Override
        public void onVASTError(Exception e) {

            Log.w(TAG, "VAST failed", e);

            // Errors are logged always but forwarded only if a VastResponse is set.
            if (Layer.this.vastResponse != null) {
                vastResponse.onVastError(e);
            }
        }

        @Override
        public void onVASTSuccess(VastAdModel vastModel) {
            Log.d("vast response", "ok "+(vastModel == null ? "vast null" : buildVastLog(vastModel)));

            // Stored before onVastSuccess so the listener can already read getVastModel.
            setVastModel(vastModel);

            if (Layer.this.vastResponse != null) {
                vastResponse.onVastSuccess();
            }
            // The SDK version is reported after every successful VAST load.
            SdkVersionReporter.report(Layer.this.getContext());
        }
    };

    /**
     * Log text only: the model's getId() followed by a space, repeated getAdCount() times, e.g. a
     * count of 2 gives "id id ".
     */
    private String buildVastLog(VastAdModel vastModel) {
        StringBuilder vastLog = new StringBuilder();
        for (int i = 0; i < vastModel.getAdCount(); i++) {
            vastLog.append(vastModel.getId()).append(' ');
        }
        return vastLog.toString();
    }

    /**
     * Use this method to load the VAST url
     *
     * @param url the VAST url
     */
    public void loadVastModel(String url) {
        // The tag is raised before the request starts, whatever its outcome.
        raiseGoogleAnalyticsEvent("video-player", "calls-vast");

        Log.d("vast load", url);
        // The request runs through VASTClient, and the outcome arrives later through
        // vastLoadingResponse.
        new VASTClient(vastLoadingResponse).execute(url);
    }

    /**
     * Set the loaded VAST model
     *
     */
    public void setVastModel(VastAdModel model) {
        this.vastModel = model;
        // The Exception passed to Log.d is never thrown; it only adds the caller's stack trace to
        // the log entry.
        Log.d("set vastmodel", model == null ? "vast null" : buildVastLog(model), new Exception());
    }

    public void pause() {
        if (mSession != null) {
            NowPlayingUtils.setMediaSessionState(
                    mSession, PlaybackState.STATE_PAUSED, getExoPlayerWrapper().getCurrentPosition());
        }
        // The session state is updated before pausing so it records the position at the moment of
        // the pause.
        getExoPlayerWrapper().pause();
        stopEachSecondTimer();
        raisePlayerEvent(PlayerEvent.Pause);
    }

    public void play() {
        /**
         * cancel the loading screen
         */
        hideLoadingScreen();

        // The loading screen is hidden and the tick started before the Play event is raised.
        getExoPlayerWrapper().play();
        startEachSecondTimer();
        raisePlayerEvent(PlayerEvent.Play);
        // Start follows Play only on the first play after setVideoURI.
        if(!isStartEventSent){
            isStartEventSent = true;
            raisePlayerEvent(PlayerEvent.Start);
        }

        // TV-only resource flag; createMediaSession receives the current session, which is null on
        // the first call.
        if (getResources().getBoolean(R.bool.webediads_player_is_TV)) {
            mSession = NowPlayingUtils.createMediaSession(getContext(), mSession);
            mSession.setActive(true);
            NowPlayingUtils.setMediaSessionState(mSession, PlaybackState.STATE_PLAYING, getExoPlayerWrapper().getCurrentPosition());
            NowPlayingUtils.updateMetadata(getContext(), mSession, mMediaData);
        }
    }

    public void release() {
        // Marks the layer released, unregisters the volume receiver through the null listener,
        // stops ticking and releases any session; the wrapper itself is not released here.
        isReleased = true;
        setOnVolumeChangedListener(null);
        stopEachSecondTimer();
        if (mSession != null) {
            mSession.setActive(false);
            mSession.release();
        }
    }

    /**
     * Set the video data displayed in google TV menu
     *
     * @param title     the video title
     * @param posterHdUrl the poster in hd
     * @param posterUrl the poster in sd
     */
    public void setVideoInfos(String title, String posterHdUrl, String posterUrl) {
        // mMediaData must exist, so setVideoURI has to be called before this.
        mMediaData.setTitle(title);
        mMediaData.setPosterHdUrl(posterHdUrl);
        mMediaData.setPosterUrl(posterUrl);
        if (mSession != null) {
            NowPlayingUtils.updateMetadata(getContext(), mSession, mMediaData);
        }
    }

    /**
     * Set the video to open use to launch the video player
     *
     * @param vastUrl the vast Url, may be null
     * @param videoUrl the content video Url
     */
    public void setVideoURI(final @Nullable String vastUrl, final String videoUrl) {
        // The Start event is re-armed for the new video.
        isStartEventSent = false;
        Uri vastUri = null;
        // A null vastUrl passes a null VAST Uri to the wrapper, so no preroll is requested.
        if(vastUrl != null) {
            vastUri = Uri.parse(vastUrl);
        }
        getExoPlayerWrapper().setVideoURI(vastUri, Uri.parse(videoUrl));

        // A new MediaData replaces the old one, so any title or posters set earlier are lost.
        mMediaData = new MediaData();
        mMediaData.setContentUrl(videoUrl);

        hideLoadingScreen();
    }

    public void setVideoURI(String videoUrl) {
        setVideoURI(null, videoUrl);
    }

    public void showLoadingScreen() {
        loadingScreen.show();
    }

    public void startEachSecondTimer() {
        // The first tick runs at once and then reschedules itself while continueUpdate returns
        // true.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Stop exo player
     */
    public void stop() {
        // Unlike pause, stop only deactivates the session and does not update its playback state.
        getExoPlayerWrapper().stop();
        stopEachSecondTimer();
        raisePlayerEvent(PlayerEvent.Stop);
        if (mSession != null) {
            mSession.setActive(false);
        }
    }

    public void stopEachSecondTimer() {
        // Removes only pending ticks; a tick already running can still reschedule itself.
        mHandler.removeMessages(1);
    }


    public StyledPlayerView getExoPlayerView() {
        return exoPlayerView;
    }

    public void setExoPlayerView(StyledPlayerView exoPlayerView) {
        this.exoPlayerView = exoPlayerView;
    }

    public ExoPlayerWrapper getExoPlayerWrapper() {
        return exoPlayerWrapper;
    }

    public void raiseGoogleAnalyticsEvent(String eventAction) {
        // Every overload except the five-argument one returns early when PlayerParams has no GA
        // ids.
        if (!PlayerParams.hasGoogleAnalyticsIds()) {
            return;
        }

        // The category comes from TaggingGA.getCategory for this layer, and the quality from the
        // content media.
        raiseGoogleAnalyticsEvent(TaggingGA.getCategory(this), eventAction, playerParams.getContentMedia().getQualityMedias());
    }

    public void raiseGoogleAnalyticsEvent(String eventCategory, String eventAction) {
        if (!PlayerParams.hasGoogleAnalyticsIds()) {
            return;
        }

        raiseGoogleAnalyticsEvent(eventCategory, eventAction, playerParams.getContentMedia().getQualityMedias());
    }

    public void raiseGoogleAnalyticsEvent(String eventCategory, String eventAction, String eventQuality) {
        if (!PlayerParams.hasGoogleAnalyticsIds()) {
            return;
        }

        raiseGoogleAnalyticsEvent(getCustomDimensions(), getCustomMetrics(), eventCategory, eventAction, eventQuality);
    }

    public void raiseGoogleAnalyticsEvent(CustomDimensions customDimensions, CustomMetrics customMetrics,
            String eventCategory, String eventAction, String eventQuality) {
        // The five-argument form does no id check and always forwards to the host.
        getPlayerInterface().onTaggingGoogleAnalytics(customDimensions, customMetrics, eventCategory, eventAction, eventQuality);
    }

    public void raiseGoogleAnalyticsEventCrash(String category, String action, String crashDetails) {
        if (!PlayerParams.hasGoogleAnalyticsIds()) {
            return;
        }

        CustomDimensions customDimensions = getCustomDimensions();
        // Standard dimensions plus crash details; metrics and quality are the same as for a normal
        // tag.
        customDimensions.putCrashDetails(crashDetails);

        raiseGoogleAnalyticsEvent(
                customDimensions,
                getCustomMetrics(),
                category,
                action,
                playerParams.getContentMedia().getQualityMedias());
    }

    public void raisePlayerEvent(PlayerEvent playerEvent){
        // No extra data is sent, so the Bundle is null.
        getPlayerInterface().onPlayerEvent(getCurrentStep(), playerEvent, null);
    }

    public void raisePlayerEvent(PlayerEvent playerEvent, Bundle bundle){
        getPlayerInterface().onPlayerEvent(getCurrentStep(), playerEvent, bundle);
    }

    public void setExoPlayerWrapper(ExoPlayerWrapper exoPlayerWrapper) {
        this.exoPlayerWrapper = exoPlayerWrapper;
    }

    public void setCastEnabled(boolean castEnabled) {
        isCastEnabled = castEnabled;
        // The wrapper may not exist yet, so only the field is updated in that case.
        if(exoPlayerWrapper != null){
            exoPlayerWrapper.setCastEnabled(castEnabled);
        }
    }

    public PlayerInterface getPlayerInterface() {
        return playerInterface;
    }

    public PlayerParams getPlayerParams() {
        return playerParams;
    }

    public void setOnVolumeChangedListener(OnVolumeChangedListener onVolumeChangedListener) {
        this.onVolumeChangedListener = onVolumeChangedListener;
        // Null unregisters the receiver; a non-null listener registers a fresh receiver.
        if (onVolumeChangedListener == null) {
            unsetVolumeChangedListener();
        } else {
            setVolumeChangedListener();
        }
    }

    protected void handleVolumeChanged(int currentVolume, int previousVolume) {
        if (onVolumeChangedListener == null) {
            return;
        }

        // Only transitions to or from zero are reported: 0 to 3 calls onUnmute, 5 to 0 calls
        // onMute, and 3 to 5 calls nothing.
        if (previousVolume == 0 && currentVolume > 0) {
            onVolumeChangedListener.onUnmute();
        } else if (previousVolume > 0 && currentVolume == 0) {
            onVolumeChangedListener.onMute();
        }
    }

    private void setVolumeChangedListener() {
        // Unregistering first keeps at most one receiver registered when the listener is replaced.
        unsetVolumeChangedListener();
        keyReceiver = new VolumeKeyReceiver();
        IntentFilter filter = new IntentFilter();
        // Undocumented system broadcast sent whenever a stream volume changes.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getContext().registerReceiver(keyReceiver, filter);
    }

    private void unsetVolumeChangedListener() {
        if (keyReceiver != null) {
            getContext().unregisterReceiver(keyReceiver);
            keyReceiver = null;
        }
    }

    private class VolumeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // Bundle.getInt returns 0 when a key is missing, which counts as muted in
            // handleVolumeChanged.
            int currentVolume = extras.getInt("android.media.EXTRA_VOLUME_STREAM_VALUE");
            int previousVolume = extras.getInt("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE");

            handleVolumeChanged(currentVolume, previousVolume);
        }
    }


    public CustomDimensions getCustomDimensions() {
        // Only non-null values are put, so absent fields are left out of the dimensions.
        CustomDimensions customDimensions = new CustomDimensions();

        if (playerParams.getContentMedia().getContentTitle() != null) {
            customDimensions.putVideoTitle(playerParams.getContentMedia().getContentTitle());
        }
        if (getCustomDimensionVideoPlayingTitle() != null) {
            customDimensions.putVideoPlayingTitle(getCustomDimensionVideoPlayingTitle());
        }
        if (getCustomDimensionVastURL() != null) {
            customDimensions.putVastUrl(getCustomDimensionVastURL());
        }
        if (getCustomDimensionVideoPlayingQuality() != null) {
            customDimensions.putVideoPlayingQuality(getCustomDimensionVideoPlayingQuality());
        }

        return customDimensions;
    }

    public CustomMetrics getCustomMetrics() {
        CustomMetrics customMetrics = new CustomMetrics();

        // A duration of -1 leaves the length metric unset.
        if (getExoPlayerWrapper() != null && getExoPlayerWrapper().getDuration() != -1) {
            customMetrics.putVideoPlayingLength(getExoPlayerWrapper().getDuration());
        }

        return customMetrics;
    }

    protected String getCustomDimensionVideoPlayingTitle() {
        // For a postroll the title comes from the loaded VAST ad; for the main layer it is the
        // content title.
        if (this instanceof PostrollPlayerLayer) {
            // Can be null if the Postroll cannot be loaded
            return (((PostrollPlayerLayer) this).getVastModel() != null
                    && ((PostrollPlayerLayer) this).getVastModel().getAd() != null
                    && ((PostrollPlayerLayer) this).getVastModel().getAd().getTitle() != null) ?
                    ((PostrollPlayerLayer) this).getVastModel().getAd().getTitle() :
                    null;
        } else if (this instanceof MainPlayerLayer &&
                this.playerParams != null &&
                this.playerParams.getContentMedia() != null &&
                this.playerParams.getContentMedia().getContentTitle() != null) {
            return this.playerParams.getContentMedia().getContentTitle();
        }

        return null;
    }

    public String getCustomDimensionVideoPlayingQuality() {
        if (this instanceof MainPlayerLayer) {
            // The quality is read from MainPlayerLayer's mCurrentQuality field; other layers
            // report none.
            return ((MainPlayerLayer) this).mCurrentQuality;
        }

        return null;
    }

    public String getCustomDimensionVastURL() {
        if (this instanceof PostrollPlayerLayer) {
            // The VAST url dimension is only filled in for the postroll layer.
            return playerParams.getContentMedia().getPostrollVastUrl();
        }

        return null;
    }

    protected void sendVastErrorEvent(String vastUrl, Throwable exception) {
        Intent intent = new Intent(Layer.VAST_ERROR_ACTION);

        // The layer type is the runtime class name, so listeners can tell preroll, main and
        // postroll layers apart.
        intent.putExtra(LAYER_TYPE, this.getClass().getName());
        intent.putExtra(VAST_URL, vastUrl);
        intent.putExtra(VAST_ERROR, exception);

        // The broadcast goes through LocalBroadcastManager, so it stays inside the app.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }


    /**
     * Set the orientation of the player
     *
     * @param mode the orientation
     */
    public abstract void setOrientation(int mode);


}
