/*
 * Plays the chain of postroll ads held by the VAST model after the main content, reusing the main
 * player layer's controls and its "languet" overlay. start() either launches the next ad through
 * launchNextPostroll() or reports the step as finished through videoInterface. Completion and
 * errors both go through nextAdOrEnd(), which calls stop() and then start(), so the ads play one
 * after another until hasNextAd() is false. Tracking URLs for creative view, impression, progress,
 * mute, close, click and error are sent with NetworkUtil.hit(). While an ad plays, the languet
 * shows either a countdown to the next video or the current video's info.
 */
package com.gardenor.webediads.player.layers;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import vast.ErrorUrlBuilder;
import tracking.TrackingEvent;
import vast.VastMediaFile;

import com.gardenor.util.network.NetworkUtil;
import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.interfaces.OnVolumeChangedListener;
import com.gardenor.webediads.player.interfaces.PlayerInterface;
import com.gardenor.webediads.player.interfaces.VideoInterface;
import com.gardenor.webediads.player.models.PlayerEvent;
import com.gardenor.webediads.player.models.PlayerParams;
import com.gardenor.webediads.player.models.ResultAPI;
import com.gardenor.webediads.player.models.VideoProgressionTrackingEvents;
import com.gardenor.webediads.player.models.VideoSummary;
import com.gardenor.webediads.player.models.tags.ga.CustomMetrics;
import com.gardenor.webediads.player.util.MediaPlayerStateWrapper;
import com.gardenor.webediads.player.views.Languet;

public class PostrollPlayerLayer extends MainPlayerLayer implements OnVolumeChangedListener, Languet.OnLanguetClicked {

    /**
     * Media file picked for the ad now playing; it is set by launchNextPostroll() and stays null
     * until the first launch.
     */
    protected VastMediaFile currentVastMediaFile;
    /**
     * Snapshot of resultFromExternalAPI taken when an ad is launched, so a later
     * setResultFromExternalAPI() call (data for the next video) does not change what is shown for
     * the current ad.
     */
    protected ResultAPI currentResultApi;
    /**
     * Built in onPrepared() from the ad's progress events and duration, then read once a second by
     * eachSecondProgress().
     */
    private VideoProgressionTrackingEvents videoProgressionTrackingEvents;

    public PostrollPlayerLayer(View layoutView, PlayerInterface playerInterface, PlayerParams playerParams, VideoInterface videoInterface, FragmentManager fragmentManager) {
        super(layoutView, playerInterface, playerParams, videoInterface, fragmentManager);
        // Registers this layer for volume and languet callbacks, so mute and unmute send tracking
        // events and a tap on the languet runs clickAction().
        setOnVolumeChangedListener(this);
        languet.setOnLanguetClicked(this);
    }

    @Override
    protected void adjustPostRollMessageCountDown(int duration, int currentPosition) {
        // There are two modes. Inside the countdown window the languet shows the time left and the
        // next video's title: duration 30000 and position 25000 pass 5000 to
        // getCountDownMessage(). Outside that window it shows the current video's info while the
        // controls are visible, and hides otherwise.
        if (canShowLanguet(duration, currentPosition)) {
            String title = getVastModel().getNextVideoInfo().getTitle();
            if (title == null) {
                title = "";
            }
            String coutdowntext = getCountDownMessage(duration - currentPosition);
            // The thumbnail comes from the next video's result, not from currentResultApi, because
            // this mode announces what follows.
            if (resultFromExternalAPI != null) {
                String videoThumbnailImage = resultFromExternalAPI.getThumbnailURL();
                languet.loadImage(videoThumbnailImage);
            }
            languet.show(coutdowntext, title);
        } else {
            // With no current video info or no current result, the languet is left exactly as it
            // was.
            if (getVastModel().hasCurrentVideoInfo() && currentResultApi != null) {
                if (isControlDisplayed()) {
                    String title = getVastModel().getCurrentVideoInfo().getTitle();
                    if (title == null) {
                        title = "";
                    }
                    String moreInfosText = getContext().getString(R.string.webediads_player_more_infos);
                    String currentTitle = getContext().getString(R.string.webediads_player_now_watching);
                    String videoThumbnailImage = currentResultApi.getThumbnailURL();
                    // The TV resource flag picks the layout: the "now watching" label over the
                    // title in white, or the title over "more infos" in the seek bar's progress
                    // colour.
                    if (getResources().getBoolean(R.bool.webediads_player_is_TV)) {
                        languet.show(currentTitle, title, getResources().getColor(android.R.color.white));
                    } else {
                        languet.show(title, moreInfosText, getUiConfiguration().getColorSeekBarProgress());
                    }
                    languet.loadImage(videoThumbnailImage);
                } else {
                    languet.hide();
                }
            }
        }

    }

    @Override
    public void hideControls() {
        super.hideControls();
        // Run again after the controls hide, so the languet follows the controls' visibility.
        adjustPostRollMessageCountDown(getExoPlayerWrapper().getDuration(), getExoPlayerWrapper().getCurrentPosition());
    }

    public void launchNextPostroll() {
        if (getVastModel() == null || !getVastModel().hasNextAd()) {
            return;
        }
        // The data is reset before moving to the next ad. When no media file fits this device,
        // onError() with MEDIA_ERROR_IO and extra 403 reports error 403 and moves on to the
        // following ad.
        reinitializeData();
        getVastModel().moveToNextAd();
        currentVastMediaFile = getVastModel().selectMediaFile(getContext());
        if (currentVastMediaFile == null) {
            onError(null, MediaPlayer.MEDIA_ERROR_IO, 403);
            return;
        }
        getHandler().sendTrackingEvent(TrackingEvent.creativeView);

        // Freezes the current external result for this ad, as described on currentResultApi.
        setCurrentResultFromExternalAPI(resultFromExternalAPI);

        // Asks for extra data with the next video's code only when another ad follows, so its
        // result can arrive before the countdown needs it.
        if (getVastModel().hasNextAd()) {
            if (getVastModel().isExtraDataNeeded()) {
                getPlayerInterface().onExtraDataNeeded(getVastModel().getNextVideoInfo().getCode());
            }
        }

        setVideoURI(currentVastMediaFile.getUrl());

        if(currentResultApi != null){
            // The title falls back to an empty string when the model has no current video info.
            setVideoInfos(getVastModel().getCurrentVideoInfo() != null ? getVastModel().getCurrentVideoInfo().getTitle() : "", currentResultApi.getHdImageURL(), currentResultApi.getThumbnailURL());
        }

        if (getVastModel().hasCurrentVideoInfo()) {
            setVideoTitle(getVastModel().getCurrentVideoInfo().getTitle());
        }
    }

    /**
     * Called from onPrepared(), so the impression URLs are hit once for each ad that gets
     * prepared.
     */
    public void manageImpressionEvent() {
        NetworkUtil.hit(getVastModel().getImpressionUrls());
    }

    public void nextAdOrEnd() {
        stop();
        start();
    }

    @Override
    public void onBackClicked() {
        super.onBackClicked();
        getHandler().sendTrackingEvent(TrackingEvent.closeLinear);
    }

    @Override
    public void onCompletion(MediaPlayerStateWrapper mp) {
        // The completion flags are recorded before nextAdOrEnd(), which may end the whole step.
        getVideoSummary().setCompleted(true);
        getVideoSummary().setExitReason(VideoSummary.ExitReason.VIDEO_COMPLETED);
        nextAdOrEnd();
        buttonPlay.setSelected(false);
    }


    @Override
    public boolean onError(MediaPlayerStateWrapper mp, int what, int extra) {
        buttonPlay.setSelected(false);
        getVideoSummary().setExitReason(VideoSummary.ExitReason.ERROR);
        raiseGoogleAnalyticsEventCrash("video-postroll", "crash", "What : " + String.valueOf(what) + " Extra : " + String.valueOf(extra));
        // Map the media player error to a VAST error code
        int webediadsError;
        // Maps the player error to the code sent to the VAST error URLs. IO or MALFORMED give 403
        // when extra is 403 and 405 otherwise; TIMED_OUT gives 402, UNKNOWN 900, SERVER_DIED 401,
        // and anything else 405.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                if (extra == 403) {
                    webediadsError = 403;
                } else {
                    webediadsError = 405;
                }
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                webediadsError = 402;
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                webediadsError = 900;
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                webediadsError = 401;
                break;
            default:
                webediadsError = 405;
                break;
        }

        NetworkUtil.hit(ErrorUrlBuilder.build(getVastModel().getErrorUrls(), webediadsError));
        Log.d("PostrollLayer", "Can't play video from ad " + getVastModel().getCurrentAdIndex());
        // Returning true marks the error as handled; playback carries on with the next ad, or the
        // step completes.
        nextAdOrEnd();
        return true;
    }

    @Override
    public void onLanguetClicked() {
        clickAction();
    }

    @Override
    public void onMute() {
        getHandler().sendTrackingEvent(TrackingEvent.mute);
    }

    @Override
    public void onPrepared(MediaPlayerStateWrapper mp) {
        super.onPrepared(mp);
        // The tracker needs the prepared duration to place its progress events.
        videoProgressionTrackingEvents = new VideoProgressionTrackingEvents(getVastModel().getProgressTrackingEvents(), getExoPlayerWrapper().getDuration());
        manageImpressionEvent();
    }

    @Override
    public void onUnmute() {
        getHandler().sendTrackingEvent(TrackingEvent.unmute);
    }

    protected void postrollCompleted() {
        videoInterface.onStepCompleted();
    }

    public void setCurrentResultFromExternalAPI(ResultAPI currentResultFromExternalAPI) {
        this.currentResultApi = currentResultFromExternalAPI;
    }

    @Override
    public void setResultFromExternalAPI(ResultAPI resultFromExternalAPI) {
        this.resultFromExternalAPI = resultFromExternalAPI;
    }

    @Override
    protected void applyPlayerParams() {
    }

    public void start() {
        if (getVastModel().hasNextAd()) {
            launchNextPostroll();
        } else {
            postrollCompleted();
        }
    }

    @Override
    protected void share() {
        // The bundle stays null when there is no current video code; the Share event is raised
        // either way.
        Bundle shareBundle = null;
        if (getVastModel().getCurrentVideoInfo() != null && getVastModel().getCurrentVideoInfo().getCode() != null) {
            shareBundle = new Bundle();
            shareBundle.putString("WEBEDIADS_BUNDLE_VIDEO_CODE", getVastModel().getCurrentVideoInfo().getCode());
        }
        raisePlayerEvent(PlayerEvent.Share, shareBundle);
    }

    @Override
    public void showControls() {
        super.showControls();
        adjustPostRollMessageCountDown(getExoPlayerWrapper().getDuration(), getExoPlayerWrapper().getCurrentPosition());
    }

    @Override
    protected void showFloatingText() {
    }

    /**
     * Hits the click-tracking URLs, then opens the click-through URL if it is non-empty. It then
     * ends the whole postroll step as a user exit: it stops playback, reports completion and
     * notifies the close callback, and start() is not called, so any remaining ads are not played.
     */
    public void clickAction() {
        NetworkUtil.hit(getVastModel().getClickTrackingUrls());
        raiseGoogleAnalyticsEvent("video-postroll", "overlay-clic");
        String clickurl = getVastModel().getClickThroughUrl();
        if ((clickurl != null) && (!clickurl.isEmpty())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickurl));
            getContext().startActivity(intent);
        }
        getVideoSummary().setExitReason(VideoSummary.ExitReason.USER_EXIT);
        stop();
        postrollCompleted();
        getPlayerInterface().onCloseButtonClicked();
    }

    @Override
    protected void eachSecondProgress(int position) {
        super.eachSecondProgress(position);
        // Hits whichever progress URLs the tracker reports as reached at this position.
        NetworkUtil.hit(videoProgressionTrackingEvents.getProgressionHitURLWhen(position));
    }

    @Override
    protected void handleTagging(int position) {
        super.handleTagging(position);
    }

    @Override
    protected void handleTrackingEvents(TrackingEvent trackingEvent) {
        NetworkUtil.hit(getVastModel().getTrackingUrls(trackingEvent));
    }

    @Override
    public CustomMetrics getCustomMetrics() {
        // The ad index is 0-based and the reported position is 1-based: index 0 is sent as 1.
        CustomMetrics customMetrics = super.getCustomMetrics();
        if (getVastModel() != null) {
            customMetrics.putVideoPostrollPosition(getVastModel().getCurrentAdIndex() + 1);
        }
        return customMetrics;
    }

    public VastMediaFile getCurrentVastMediaFile() {
        return currentVastMediaFile;
    }

    @Override
    public boolean isPostrollFollowing() {
        // True only when a VAST model exists and holds at least one more ad.
        return getVastModel() != null && getVastModel().hasNextAd();
    }
}
