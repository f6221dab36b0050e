/*
 * Runs VAST preroll ads before content, with its own remaining-time text, skip countdown, close
 * button and call-to-action views. The constructor hides the main header and footer and applies
 * the UI configuration. When a preroll VAST URL is present, it also loads the VAST model;
 * onVastSuccess() then calls start(), while onVastError() ends the step. For each ad,
 * launchNextPreroll() picks a media file and sets its URI, and onPrepared() starts playback and
 * sends the impression. eachSecondProgress() then updates the countdowns and sends progress
 * tracking. Completion, errors and skip all go through nextAdOrEnd(), and prerollCompleted()
 * notifies preRollInterface once no ads remain.
 */
package com.gardenor.webediads.player.layers;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import tracking.TrackingEvent;
import vast.ErrorUrlBuilder;
import vast.VastAdInfo;
import vast.VastMediaFile;

import com.gardenor.util.network.NetworkUtil;
import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.interfaces.OnVolumeChangedListener;
import com.gardenor.webediads.player.interfaces.PlayerInterface;
import com.gardenor.webediads.player.interfaces.VideoInterface;
import com.gardenor.webediads.player.models.PlayerParams;
import com.gardenor.webediads.player.models.VideoProgressionTrackingEvents;
import com.gardenor.webediads.player.models.tags.ga.TaggingGA;
import com.gardenor.webediads.player.util.MediaPlayerStateWrapper;
import com.gardenor.webediads.player.util.TimeFormat;
import com.gardenor.webediads.player.views.TypeFacedTextView;

import java.util.Date;
import java.util.List;

@Deprecated
public class PrerollPlayerLayer extends Layer implements MediaPlayerStateWrapper.OnErrorListener, MediaPlayerStateWrapper.OnCompletionListener, Layer.VastResponse, OnVolumeChangedListener {

    private static final String DIGITAL_AD_RATING_ID = "YOUR_DIGITAL_AD_RATING_ID";
    /**
     * A format template with four positional placeholders, filled in the constructor: %1$d is the
     * current time in milliseconds, %2$s the advertising id, %3$s "0" or "1" from the opt-out
     * flag, and %4$s DIGITAL_AD_RATING_ID.
     */
    private static final String DIGITAL_AD_RATING_HIT_URL =
            "http://secure-cert.imrworldwide.com/cgi-bin/m?ci=YOUR_CLIENT_ID&am=3" +
                    "&at=view" +
                    "&rt=banner&st=image" +
                    "&ca=YOUR_CAMPAIGN_ID" +
                    "&cr=crtve" +
                    "&pc=example_plc0001&ce=example" +
                    "&r=%1$d&c9=%2$s&c13=%4$s" +
                    "&uoo=%3$s";

    /**
     * Sentinel meaning the duration is not yet known; updateUI() and onPrepared() replace it with
     * the player's duration.
     */
    private static final int NO_VIDEO_DURATION = -1;

    private VideoInterface preRollInterface;

    private ViewGroup videoContainer;
    private View rightFragment;
    private View headerFooterLayout;
    public TypeFacedTextView remainingPrerollTime;
    private ViewGroup prerollLayout;
    public TypeFacedTextView remainingTimeToClosable;
    private View closeButton;
    public TypeFacedTextView callToAction;
    public TypeFacedTextView endTrailer;
    private View countdownContainer;
    private int currentVideoDuration = NO_VIDEO_DURATION;
    private VideoProgressionTrackingEvents videoProgressionTrackingEvents;


    public PrerollPlayerLayer(View layoutView, PlayerInterface playerInterface, PlayerParams playerParams, VideoInterface preRollInterface) {
        super(layoutView, playerInterface, playerParams);
        this.preRollInterface = preRollInterface;

        videoContainer = (ViewGroup) layoutView.findViewById(R.id.webediads_player_video_view_container);
        rightFragment = layoutView.findViewById(R.id.webediads_player_additional_layer_container);
        headerFooterLayout = layoutView.findViewById(R.id.webediads_player_video_main_header_footer);
        remainingPrerollTime = (TypeFacedTextView) layoutView.findViewById(R.id.webediads_player_preroll_remaining_time_text);
        prerollLayout = (ViewGroup) layoutView.findViewById(R.id.webediads_player_video_preroll_header_footer);
        remainingTimeToClosable = (TypeFacedTextView) layoutView.findViewById(R.id.webediads_player_preroll_remaining_time_to_close);
        closeButton = layoutView.findViewById(R.id.webediads_player_preroll_close_button);
        callToAction = (TypeFacedTextView) layoutView.findViewById(R.id.webediads_player_preroll_call_to_action);
        endTrailer = (TypeFacedTextView) layoutView.findViewById(R.id.webediads_player_preroll_end_trailer);
        countdownContainer = layoutView.findViewById(R.id.webediads_player_preroll_countdown_container);


        // The close button only skips to the next ad; it stays hidden until the skip offset is
        // reached.
        closeButton.setOnClickListener(onCloseClickListener);

        // Gives the video container the full height and hides the main header, footer and side
        // container while prerolls play.
        toggleVisibility();

        PrerollUiHandler.applyConfiguration(this);

        setOnVolumeChangedListener(this);

        //Checks if we have vastUrl and if so launch Vast request.

        if (getPlayerParams().getContentMedia().getPrerollVastUrl() != null &&
                !getPlayerParams().getContentMedia().getPrerollVastUrl().isEmpty()) {
            // The layer registers itself as the VAST response before loading, so onVastSuccess()
            // and onVastError() receive the result.
            setVastResponse(this);
            loadVastModel(getPlayerParams().getContentMedia().getPrerollVastUrl());

            //IMR Tracking.
            if (getPlayerInterface().isAdvertisingOptOut() != null) {
                // This hit is sent only when the opt-out flag is non-null; an opt-out of true
                // sends "0".
                NetworkUtil.hit(String.format(DIGITAL_AD_RATING_HIT_URL,
                        System.currentTimeMillis(), getPlayerInterface().getAdvertisingId(),
                        getPlayerInterface().isAdvertisingOptOut() ? "0" : "1",
                        DIGITAL_AD_RATING_ID));
            }
        }
    }

    private void launchNextPreroll() {
        if (!getVastModel().hasNextAd()) {
            return;
        }
        getVastModel().moveToNextAd();
        // The preroll header and footer stay hidden until onPrepared() shows them for the new ad.
        prerollLayout.setVisibility(View.GONE);

        VastMediaFile vastMediaFile = getVastModel().selectMediaFile(getContext());

        if (vastMediaFile == null) {
            // When no media file fits this device, extra 403 maps to error code 403 and the chain
            // moves on to the next ad.
            onError(null, MediaPlayer.MEDIA_ERROR_IO, 403);
            return;
        }

        getHandler().sendTrackingEvent(TrackingEvent.creativeView);

        // Each ad starts with the close button hidden and the time-to-close text visible. A
        // non-skippable ad makes the countdown INVISIBLE, so it keeps its layout space.
        closeButton.setVisibility(View.GONE);
        remainingTimeToClosable.setVisibility(View.VISIBLE);

        if (getVastModel().isSkippable()) {
            countdownContainer.setVisibility(View.VISIBLE);
        } else {
            countdownContainer.setVisibility(View.INVISIBLE);
        }

        VastAdInfo info = getVastModel().getAdInfo();

        if (info != null && info.getCallToAction() != null) {
            callToAction.setText(info.getCallToAction());
        }

        setVideoURI(vastMediaFile.getUrl());
    }

    /**
     * Returns 0 when there is no player wrapper and otherwise returns the position unchanged;
     * eachSecondProgress() ignores the result.
     */
    private int updateUI(int position) {
        if (getExoPlayerWrapper() == null) {
            return 0;
        }

        // Get current video duration for future use
        if (currentVideoDuration == NO_VIDEO_DURATION) {
            currentVideoDuration = getExoPlayerWrapper().getDuration();
        }

        // Update "Time Remaining" text
        if (currentVideoDuration != NO_VIDEO_DURATION) {
            // Remaining time is the duration minus the position, formatted as a Date: duration
            // 30000 at position 12000 formats 18000 ms.
            String timeLeft = TimeFormat.getInstance().sec.format(new Date(currentVideoDuration - position));
            remainingPrerollTime.setText(timeLeft);
        }

        // Update the skip countdown and show the close button once skippable
        if (getVastModel().isSkippable()) {
            // Once fewer than 100 ms remain before the skip offset, the close button replaces the
            // countdown and takes focus: offset 5000 at position 4950 leaves 50.
            long millisecondsRemaining = getVastModel().getSkipOffset().getTime() - position;

            if (millisecondsRemaining < 100 && closeButton.getVisibility() != View.VISIBLE) {
                closeButton.setVisibility(View.VISIBLE);
                remainingTimeToClosable.setVisibility(View.INVISIBLE);
                closeButton.requestFocus();
            } else {
                // Round ms to whole seconds
                millisecondsRemaining = (millisecondsRemaining + 500) / 1000;
                millisecondsRemaining = millisecondsRemaining * 1000;
                String skipableTimeLeft = TimeFormat.getInstance().sec.format(new Date(millisecondsRemaining));
                remainingTimeToClosable.setText(skipableTimeLeft);
            }
        }

        return position;
    }

    /**
     * Unlike the postroll version, this does not stop playback or end the step.
     */
    public void clickAction() {
        NetworkUtil.hit(getVastModel().getClickTrackingUrls());

        raiseGoogleAnalyticsEvent("click");

        String clickurl = getVastModel().getClickThroughUrl();

        if ((clickurl != null) && (!clickurl.isEmpty())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickurl));
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void eachSecondProgress(int position) {
        super.eachSecondProgress(position);
        updateUI(position);
        handleTagging(position);
    }

    public void handleTagging(int position) {
        // Besides the VAST progress URLs, each newly reached percentage raises its analytics
        // action, and latestPercentProgression keeps the last one reached.
        NetworkUtil.hit(videoProgressionTrackingEvents.getProgressionHitURLWhen(position));
        List<Integer> reachablePercents = percentProgressionChecker.getPercentageWhen(position);
        for (int i = 0; i < reachablePercents.size(); i++) {
            raiseGoogleAnalyticsEvent(TaggingGA.Preroll.Actions.getAction(reachablePercents.get(i)));
            latestPercentProgression = reachablePercents.get(i);
        }
    }

    @Override
    protected void handleTrackingEvents(TrackingEvent trackingEvent) {
        NetworkUtil.hit(getVastModel().getTrackingUrls(trackingEvent));
    }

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
        nextAdOrEnd();
    }

    @Override
    public boolean onError(MediaPlayerStateWrapper mp, int what, int extra) {
        // Map the media player error to a VAST error code
        int webediadsError;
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

        Log.d("PrerollLayer", "Can't play video from ad " + getVastModel().getCurrentAdIndex());

        raiseGoogleAnalyticsEventCrash("video-preroll", "crash", "What : " + String.valueOf(what) + " Extra : " + String.valueOf(extra));
        // Releases the player before moving on, so the next ad starts from a fresh player.
        release();
        nextAdOrEnd();
        return true;
    }

    @Override
    public void onMute() {
        getHandler().sendTrackingEvent(TrackingEvent.mute);
    }

    @Override
    public void onPrepared(MediaPlayerStateWrapper mp) {
        super.onPrepared(mp);
        // Caches the duration as soon as the ad is ready, so updateUI() does not need to fetch it.
        currentVideoDuration = getExoPlayerWrapper().getDuration();
        // Click listeners for the ad's click-through are attached here, once the ad is prepared.
        videoContainer.setOnClickListener(onMoreInfosClickListener);
        if (callToAction != null) {
            callToAction.setOnClickListener(onMoreInfosClickListener);
        }
        // The ad starts playing as soon as it is prepared.
        play();
        prerollLayout.setVisibility(View.VISIBLE);
        // The tracker needs the prepared duration to place its progress events.
        videoProgressionTrackingEvents = new VideoProgressionTrackingEvents(getVastModel().getProgressTrackingEvents(), getExoPlayerWrapper().getDuration());
        manageImpressionEvent();
    }


    @Override
    public void onResume() {
        // Before the VAST model has loaded there is nothing to resume, so the parent's resume is
        // skipped.
        if (getVastModel() == null) {
            return;
        }
        super.onResume();
    }

    @Override
    public void onUnmute() {
        getHandler().sendTrackingEvent(TrackingEvent.unmute);
    }

    @Override
    public void onVastError(Exception exception) {
        raiseGoogleAnalyticsEventCrash("video-preroll", "crash", exception.getMessage());
        sendVastErrorEvent(getPlayerParams().getContentMedia().getPrerollVastUrl(), exception);
        // A failed VAST load ends the preroll step straight away, without playing any ad.
        prerollCompleted();
    }

    @Override
    public void onVastSuccess() {
        hitEventualBlackAd();
        // start() plays the first ad, or completes the step if the model has no ads.
        start();
    }

    @Override
    public void onVideoViewChanged() {
        super.onVideoViewChanged();
    }

    protected void prerollCompleted() {
        preRollInterface.onStepCompleted();
    }

    @Override
    public void setOrientation(int orientation) {
    }

    public void skip() {
        // Sends the skip tracking event and analytics event before moving to the next ad, or ends
        // the step if none remains.
        getHandler().sendTrackingEvent(TrackingEvent.skip);
        raiseGoogleAnalyticsEvent("skip");
        nextAdOrEnd();
    }

    public void start() {
        if (getVastModel().hasNextAd()) {
            launchNextPreroll();
        } else { // last preroll of the list
            prerollCompleted();
        }
    }

    protected void toggleVisibility() {
        headerFooterLayout.setVisibility(View.INVISIBLE);
        rightFragment.setVisibility(View.GONE);
        // The video container takes the full parent height while prerolls play.
        videoContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            skip();
        }
    };

    public View.OnClickListener onMoreInfosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickAction();
        }
    };
}
