/*
 * Runs one VAST video ad from data to teardown. replaceAdData builds a VPAID or native player,
 * setView attaches it and wires the ad view's buttons to this object, and player callbacks (load,
 * progress, quartiles, finish, touch, error) then flow back in here. Each callback feeds three
 * outputs: AdEventTracker notifications, VideoEventListener state events and controller lifecycle
 * calls. AdPlaybackBehavior decides play, mute, unmute and end transitions. The flags finished,
 * expanded, skipRequested, mutedByUser and countdownActive are shared by most methods. setAdData
 * must run before anything that touches adTracker, and reset releases the player and bitmaps and
 * drops every listener.
 */
package melsadex.adplayback;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import adcontent.AdContentData;
import adcontent.VastAdContentData;
import controller.AdController;
import countdown.CountdownListener;
import countdown.CountdownManager;
import app.util.ResourceUtils;
import logging.Logger;
import player.NativePlayer;
import player.NativePlayerFactory;
import player.PlayerCallbacks;
import tracking.ViewTracker;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.video.ui.player.vpaidPlayer.VPAIDException;
import tv.melsadex.sdk.adContent.video.ui.player.vpaidPlayer.VPAIDPlayer;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import app.util.ViewUtils;

/**
 * Controller for displaying video ads to the end user
 */
public class VideoAdContent extends AdContent implements View.OnClickListener, ViewTracker.ViewTrackerListener, PlayerCallbacks
{
    /**
     * Created in setAdData from the VAST data and used without null checks, so setAdData must have
     * run before skip, mute, progress or click handling.
     */
    protected AdEventTracker adTracker;
    /**
     * End-screen autoclose countdown, created in showEndScreen and released by reset, replay,
     * onTouch and resumeAfterPause; it is separate from the inherited countDownTimer used by
     * requestResume and registerTextView.
     */
    @Nullable
    protected CountdownManager countdownTimer;
    /**
     * Built in replaceAdData; null before that, after reset, or when the factory returns null.
     */
    @Nullable
    protected NativePlayer videoPlayer;
    /**
     * requestResume compares this with EXTERNAL; in that mode only resumes passed
     * fromUserAction=true get through.
     */
    protected AdContent.PlaybackControl playbackControl;
    protected VastAdContentData vastAdData;
    /**
     * Whole seconds of the last progress update; onPlaybackEnded turns it into the played
     * percentage.
     */
    protected int elapsedSeconds;
    protected long playbackPosition;
    protected int progressOffset;
    /**
     * Set true by onAdCompleted and false by resumeAfterPause; it changes sound-button visibility,
     * the end-screen mode and whether mute changes count as the user's.
     */
    protected boolean expanded = false;
    /**
     * Frame handed over by onFrameCaptured; it is reapplied to the brand logo on resume and on
     * view rebind, and recycled in reset.
     */
    private Bitmap brandLogoBitmap;
    /**
     * requestResume plays only while both this and pendingResume are false; resetFlags clears
     * them.
     */
    private boolean pausedByUser;
    private boolean pendingResume;
    /**
     * Set by onFinishPlaying; it blocks play, requestPause, requestResume and a repeated finish,
     * and is cleared by replay and resetFlags.
     */
    private boolean finished;
    /**
     * Armed by startCountdown when the sound-button mode is "countdown"; onProgressUpdate fires a
     * single automatic unmute request once the delay passes, and any user tap on the sound button
     * disarms it.
     */
    private boolean countdownActive = false;
    /**
     * Records a mute made while expanded, so resumeAfterPause can tell a user mute from an
     * automatic one.
     */
    private boolean mutedByUser = false;

    /**
     * Bound to the context's main looper; brand-logo view changes are posted through it.
     */
    protected Handler mainHandler;

    /**
     * When the end-screen countdown ends, the ad collapses through requestClose; reset sets this
     * field to null.
     */
    protected CountdownListener countdownListener = new CountdownListener()
    {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public void onFinished()
        {
            onAnimatedCollapse();
        }
    };
    /**
     * Receives this instance; startCountdown configures and applies it, setView applies it again,
     * and it drives play, mute, unmute and end requests.
     */
    protected AdPlaybackBehavior playbackState = new AdPlaybackBehavior(this);
    /**
     * Downscaled copy of the current frame made by BlurFrameTask; showEndScreen only uses it when
     * the end screen neither autocloses nor has a zero countdown.
     */
    @Nullable
    private Bitmap blurredFrame;
    /**
     * Set through setVideoEvents and cleared by reset; several methods (play, requestPause,
     * requestSkip, requestMute, requestUnmute, onAdCompleted, onAdClosed) call it without a null
     * check.
     */
    protected VideoEventListener videoEvents;

    /**
     * Constructor
     *
     * @param configuration the MelsadexConfiguration
     */
    public VideoAdContent(Context context, @NonNull MelsadexConfiguration configuration)
    {
        super(context, configuration);
        // The handler uses the main looper of the given context, not the calling thread's looper.
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override public void setAdData(final AdContentData adContentData)
    {
        super.setAdData(adContentData);
        // The cast throws ClassCastException for any data that is not VastAdContentData.
        vastAdData = (VastAdContentData) adContentData;
        // Each new ad data gets a fresh tracker bound to it.
        adTracker = new AdEventTracker(vastAdData);
    }

    @Override public void replaceAdData(AdContentData adContentData, boolean autoPlay)
    {
        super.replaceAdData(adContentData, autoPlay);

        // Only VAST data with a current asset builds a player; for any other data the existing
        // player is left as it was.
        if (adContentData != null
                && adContentData instanceof VastAdContentData
                && adContentData.getCurrentAsset() != null)
        {
            // An apiFramework of exactly "VPAID" selects the VPAID player fed with the media URL;
            // every other value goes through the factory, which honors autoPlay.
            if (adContentData.getCurrentAsset().apiFramework != null
                    && adContentData.getCurrentAsset().apiFramework.equals("VPAID"))
            {
                videoPlayer =
                        new VPAIDPlayer(context, adContentData.getCurrentAsset(), ((VastAdContentData) adContentData).getMediaUrl(), this);
            }
            else
            {
                videoPlayer =
                        NativePlayerFactory.create(context, getAdData().getCurrentAsset(), this, autoPlay);
            }

            // With no player there is nothing to init or preload, so the failure goes to the
            // controller and setup stops.
            if (videoPlayer == null)
            {
                if (controller != null)
                {
                    controller.onVideoFailed(new InstantiationException("Unable to instantiate player"));
                }
                return;
            }

            // The brand logo is fetched only when the settings ask to display it and give a
            // non-empty URL; results come back through this object's listener callbacks.
            if (adContentData.getComponentSettings() != null &&
                    adContentData.getComponentSettings().getBrandLogo().isDisplay()
                    && !TextUtils.isEmpty(adContentData.getValueSettings().getBrandLogoUrl()))
            {
                ViewTracker.getInstance()
                        .track(adContentData.getValueSettings().getBrandLogoUrl(), this);
            }

            if (adContentData.getBehaviorSettings() != null)
            {
                // Auto start is set before init; any start mode other than "auto" leaves the
                // player's default.
                if (adContentData.getBehaviorSettings().getStartMode()
                        .equals("auto"))
                {
                    videoPlayer.setAutoStart(true);
                }
            }

            // Order matters: auto start is configured before init, touch consumption after it, and
            // preLoad and volume come last.
            videoPlayer.init();

            // A VPAID player with the "click" touch behavior is told to consume touches itself.
            if (videoPlayer instanceof VPAIDPlayer
                    && adContentData.getBehaviorSettings() != null
                    && adContentData.getBehaviorSettings().getTouchBehavior() != null
                    && adContentData.getBehaviorSettings()
                            .getTouchBehavior()
                            .equals("click"))
            {
                ((VPAIDPlayer) videoPlayer).setTouchConsumption(true);
            }

            videoPlayer.preLoad();
            // The starting volume is the main volume from the value settings.
            videoPlayer.setSoundVolume(adContentData.getValueSettings().getVolume().mMain);
        }
    }

    @Override public void setViewability(int viewability)
    {
        super.setViewability(viewability);
        if (adData != null)
        {
            // The viewability goes to the ad data once ad data exists.
            adData.setViewability(viewability);
        }
    }

    @Override public boolean isExpanded()
    {
        return expanded;
    }

    @Override public boolean isSoundButtonVisible()
    {
        // Wide collapsed players never report the button as visible: a 16:9 player has a ratio of
        // about 1.78, which is above 1.01, so the result is false until the ad is expanded.
        // Otherwise the button must be unmuted, active, VISIBLE and not touch-through.
        boolean isSoundButtonVisible = false;

        if (view != null && view.getSoundButton() != null)
        {
            if (videoPlayer != null
                    && videoPlayer.getRatio() > 1.01
                    && !isExpanded())
            {
                return false;
            }

            isSoundButtonVisible = !isMuted()
                    && !view.getSoundButton().isTouchThrough()
                    && view.getSoundButton().isActive()
                    && view.getSoundButton().getVisibility() == View.VISIBLE;
        }

        return isSoundButtonVisible;
    }

    /**
     * Release all resources and reset all listeners
     */
    @Override
    public void reset()
    {
        // Everything is torn down here: the end-screen countdown, the listeners, the controller,
        // the player and both bitmaps; then counters and flags return to their starting values.
        super.reset();

        if (countdownTimer != null)
        {
            countdownTimer.release();
        }

        countdownListener = null;
        videoEvents = null;
        controller = null;

        if (null != videoPlayer)
        {
            videoPlayer.release();
            videoPlayer = null;
        }
        if (brandLogoBitmap != null)
        {
            brandLogoBitmap.recycle();
            brandLogoBitmap = null;
        }
        if (blurredFrame != null && !blurredFrame.isRecycled())
        {
            blurredFrame.recycle();
        }

        blurredFrame = null;
        playbackState.reset();
        elapsedSeconds = 0;
        playbackPosition = 0L;
        progressOffset = 0;
        // playbackEnabled is restored so that a later requestResume is not refused as "container
        // not ready".
        playbackEnabled = true;
        mutedByUser = false;
        resetFlags();
    }

    @Override
    public void startCountDown()
    {
        // No countdown is started while the player reports an error.
        if (videoPlayer != null && videoPlayer.hasError())
        {
            return;
        }
        super.startCountDown();
    }


    /**
     * Hide the controls and set the controller to idle, see {@link AdController#setIdle()}
     *
     * @see AdController
     */
    @Override
    public void requestClose()
    {
        super.requestClose();

        if (view != null)
        {
            view.hideControls();
        }

        // Collapsing is reported as pause, resume-playback and buffering, plus a "collapse" ad
        // event when the ad was expanded.
        if (null != videoEvents)
        {
            videoEvents.onPause();
            videoEvents.onResumePlayback();
            if (null != controller)
            {
                controller.onBuffering();
            }
            if (isExpanded() && null != adListener)
            {
                adListener.notifyEvent("collapse");
            }
        }
    }

    /**
     * The video has been skipped by the end-user through the close button
     */
    @Override
    public void requestSkip()
    {
        super.requestSkip();
        // skipRequested makes onStalled, onTouch and onSkip ignore later calls and makes
        // resumeAfterPause finish the teardown.
        skipRequested = true;
        if (null != controller)
        {
            controller.onVideoSkipped();
        }

        if (view != null)
        {
            view.hideControls();
        }

        // A user skip sends the tracker's notifyMute event; onSkip does not send notifySkip again
        // because skipRequested is now set.
        adTracker.notifyMute(context);

        if (null != adListener)
        {
            adListener.onAdSkipped();
        }

        // Only a collapsed ad is paused and has its behavior reset here; an expanded ad is handled
        // when resumeAfterPause sees skipRequested.
        if (!isExpanded())
        {
            videoEvents.onPause();

            pause();

            videoEvents.onResumePlayback();
            if (null != controller)
            {
                controller.onBuffering();
            }
            playbackState.reset();
        }
    }

    @Override
    public void pauseAd()
    {
        super.pauseAd();
        if (view != null && view.getBrandLogo() != null)
        {
            // The brand logo starts animating while the ad is paused or stopped.
            view.getBrandLogo().setAnimating(true);
        }
    }

    @Override
    public void resumeAd()
    {
        super.resumeAd();

        if (view != null)
        {
            // On resume, the controls come back and the stored logo bitmap is shown again with the
            // animation off.
            view.restoreControls();
            if (view.getBrandLogo() != null)
            {
                view.getBrandLogo().setAnimating(false);
                view.getBrandLogo().setLogo(brandLogoBitmap, true);
            }
        }
    }

    @Override
    public void stopAd()
    {
        super.stopAd();
        if (view != null && view.getBrandLogo() != null)
        {
            view.getBrandLogo().setAnimating(true);
        }
    }

    @Override
    public void onPlaybackEnded()
    {
        // Played percentage is elapsedSeconds*100/durationSeconds. The duration is floored to 1 s
        // so a sub-second clip cannot divide by zero. Example: 30500 ms gives 30 s, and 15 elapsed
        // seconds give 50. A null or errored player reports 0.
        if (videoPlayer != null && !videoPlayer.hasError())
        {
            int videoDurationInSeconds = (int) videoPlayer.getDuration() / 1000;
            if (videoDurationInSeconds <= 0)
            {
                videoDurationInSeconds = 1;
            }
            int playingPercentage = elapsedSeconds * 100 / videoDurationInSeconds;
            controller.onAdCollapsed(playingPercentage);
        }
        else
        {
            controller.onAdCollapsed(0);
        }

        if (view != null && view.getBrandLogo() != null)
        {
            view.getBrandLogo().setAnimating(false);
        }

        // reset runs before closeRequested is cleared; replay refuses to run while closeRequested
        // is still true.
        reset();
        closeRequested = false;
    }

    @Override
    public void onAdCompleted()
    {
        // Enters the expanded state: listener reset, expanded=true, then the player expands.
        super.onAdCompleted();
        videoEvents.onReset();
        expanded = true;
        if (null != videoPlayer)
        {
            videoPlayer.expand();
        }
    }

    /**
     * @return whether this video is muted or not
     */
    public boolean isMuted()
    {
        // Without a player the ad counts as unmuted.
        if (videoPlayer != null)
        {
            return videoPlayer.isMuted();
        }
        else
        {
            Logger.debug("VideoAdContent", "#" + adContentId + " Null nativeVideoPlayer");
            return false;
        }
    }

    /**
     * Switch the MediaPlayer state to a START
     */
    public void play()
    {
        // Nothing plays once finished or without a player; the sound button's vumeter follows play
        // and pause.
        if (finished || videoPlayer == null)
        {
            return;
        }
        videoEvents.onMidpointView();
        videoPlayer.start();

        if (null != view && null != view.getSoundButton())
        {
            view.getSoundButton().setVumeterPlayback(true);
        }
    }

    /**
     * Switch the MediaPlayer state to a PAUSE
     */
    public void pause()
    {
        if (null != videoPlayer)
        {
            videoPlayer.pause();
        }

        if (null != view && null != view.getSoundButton())
        {
            view.getSoundButton().setVumeterPlayback(false);
        }
    }

    /**
     * Display the end screen if the layout has one
     */
    public void showEndScreen()
    {
        // This only runs while the end screen is hidden, so repeated calls do not create another
        // countdown or rewind again.
        if (null != view && !view.isEndScreenVisible())
        {
            if (blurredFrame != null &&
                    !view.getEndScreen().isAutoclose()
                    && view.getEndScreen().getCountDown() > 0)
            {
                view.getEndScreen().setBlurBitmap(blurredFrame);
            }

            // An expanded ad shows the end screen in mode 0; a collapsed one uses the configured
            // mode.
            if (isExpanded())
            {
                view.showEndScreen(0);
            }
            else
            {
                view.showEndScreen(configuration.mode);
            }

            // A new countdown is made only when none exists or the last one has finished. If the
            // player is out of the viewport it is cancelled at once, and onPlayerStateChanged
            // resumes it when the player comes back.
            if (countdownTimer == null || countdownTimer.isFinished())
            {
                if (view.getEndScreen().isAutoclose())
                {
                    view.getEndScreen().getDonutProgress().setVisibility(View.VISIBLE);
                    countdownTimer = new CountdownManager(view.getEndScreen()
                            .getCountDown(),
                            view.getEndScreen().getDonutProgress(),
                            countdownListener);
                    if (null != playbackState && !playbackState.isInViewport())
                    {
                        countdownTimer.cancel();
                    }
                }
                else
                {
                    view.getEndScreen().getDonutProgress().setVisibility(View.INVISIBLE);
                }
            }

            // The player is rewound and paused so it waits at the start behind the end screen,
            // ready for replay.
            if (null != videoPlayer)
            {
                videoPlayer.rewind();
                videoPlayer.pause();
            }
        }
    }

    /**
     * Replays the video from the end screen
     */
    protected void replay()
    {
        // Replay needs a view and a player and no pending close.
        if (view != null && videoPlayer != null && !closeRequested)
        {
            playbackState.requestHideEndscreen();
            // Turning click off re-arms onStartPlaying, so the replayed start is reported to the
            // tracker and the listener again.
            playbackState.setClickEnabled(false);
            view.reset(true);
            view.bindAdData(adData);

            startCountDown();
            elapsedSeconds = 0;
            progressOffset = 0;
            playbackPosition = 0;
            // The previous end-screen countdown is released so showEndScreen builds a new one
            // after this play.
            if (countdownTimer != null)
            {
                countdownTimer.release();
                countdownTimer = null;
            }
            videoPlayer.restart();

            view.getSoundButton().setMuted(videoPlayer.isMuted());

            finished = false;
            playbackEnabled = true;

            // After replay an expanded ad is unmuted. A collapsed player with ratio 1.01 or less
            // shows the sound button, and a wider one is expanded through onAdCompleted, the same
            // split that onTouch uses.
            if (isExpanded())
            {
                requestUnmute(true);
            }
            else if (null != getPlayer()
                    && getPlayer().getRatio() <= 1.01)
            {
                showSoundButton();
            }
            else
            {
                onAdCompleted();
            }

            if (null != adListener)
            {
                adListener.onAdReplayed();
            }
            adTracker.notifyReset(context);
        }
    }

    /**
     * Stops the player.
     */
    public void releasePlayer()
    {
        // The end-of-playback event is sent before the player is released; the field still
        // references the released player.
        if (videoEvents != null)
        {
            videoEvents.onEndPlayback();
        }

        if (null != videoPlayer)
        {
            videoPlayer.release();
        }
    }

    @Override
    public void registerTextView(TextView view, CountdownListener listener)
    {
        // Text views attach to the inherited countDownTimer and need a view with a close button.
        if (this.view == null
                || this.view.getCloseButton() == null
                || countDownTimer == null)
        {
            Logger.verbose("VideoAdContent",
                    "Unable to register TextView, null mAdContentVideoViews");
            return;
        }

        countDownTimer.addTextView(view, listener);
    }

    /**
     * Leaves the expanded state and restores the sound and end screen state
     */
    public void resumeAfterPause()
    {
        // Leaving the expanded state; the fullscreen tracker notification is sent first.
        expanded = false;
        adTracker.notifyFullscreen(context);

        if (videoEvents != null)
        {
            if (skipRequested)
            {
                videoEvents.onMuteChanged(true);
                videoEvents.onPause();
            }
            else
            {
                videoEvents.onMuteChanged(false);
            }
        }

        // The current mute state is compared with the user's choice: muted without a user mute
        // sends notifyReady, and unmuted after a user mute sends notifyResume.
        if (isMuted() && !mutedByUser)
        {
            adTracker.notifyReady(context);
        }
        else if (!isMuted() && mutedByUser)
        {
            adTracker.notifyResume(context);
        }

        // A skip made while expanded is completed here: resume-playback and buffering events, then
        // a full reset.
        if (skipRequested)
        {
            videoEvents.onResumePlayback();
            controller.onBuffering();
            reset();
        }

        if (view != null && view.getEndScreen() != null && countdownTimer != null)
        {
            // An unfinished countdown is handled by state: a stopped one gets the donut
            // re-attached with the close-button listener, and a running one is hidden and
            // released.
            if (!countdownTimer.isFinished())
            {
                if (countdownTimer.isStopped())
                {
                    countdownTimer.addProgressView(view.getEndScreen().getDonutProgress(),
                            closeButtonListener);
                }
                else
                {
                    view.getEndScreen().hideDonut();
                    countdownTimer.release();
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, float ratio)
    {
        // Asset dimensions are scaled by the ratio and truncated, for example 640x360 with ratio
        // 1.5 becomes 960x540.
        getAdData().getCurrentAsset().width = (int) (newWidth * ratio);
        getAdData().getCurrentAsset().height = (int) (newHeight * ratio);

        if (view != null && videoPlayer != null)
        {
            view.setRatio(videoPlayer.getRatio());
            view.updateLayout(null);
        }
    }

    protected void resetFlags()
    {
        pausedByUser = false;
        pendingResume = false;
        finished = false;
    }

    @Override
    public void onPlayerLoaded()
    {
        // Loading counts only when behavior settings exist; after that the controller is told and
        // the behavior is configured through startCountdown.
        if (adData != null && adData.getBehaviorSettings() != null)
        {
            Logger.verbose("VideoAdContent", "nativeVideoPlayerIsLoaded");

            if (null != controller)
            {
                controller.onAdLoaded();
            }

            startCountdown();
        }
    }

    @Override
    public boolean isFinished()
    {
        return finished;
    }

    public boolean isPlaying()
    {
        if (null != videoPlayer)
        {
            return videoPlayer.isPlaying();
        }
        else
        {
            Logger.debug("VideoAdContent", "#" + adContentId + " Null nativeVideoPlayer");
            return false;
        }
    }

    @Override
    public void onViewAttached()
    {
        Logger.debug("VideoAdContent", "#"
                + adContentId
                + " nativeVideoPlayerViewAttached");
        if (controller != null)
        {
            // Attaching the player's view asks the controller to begin playback.
            controller.onPlaybackRequested();
        }

    }

    @Nullable
    public NativePlayer getPlayer()
    {
        return videoPlayer;
    }

    @Override
    public void onBegin()
    {
        // Playback begin sends two tracker notifications in this order.
        adTracker.notifyPause(context);
        adTracker.notifyResumeAfterPause(context);
    }

    public void resumeAutomatic()
    {
        // A non-user resume, so EXTERNAL playback control can refuse it.
        requestResume(false);
    }

    @Override
    public void onStartPlaying()
    {
        // clickEnabled also marks "start already reported", so the tracker start and onStartView
        // fire once per play; replay clears it.
        if (playbackState.isClickEnabled())
        {
            return;
        }

        playbackState.setClickEnabled(true);
        Logger.debug("VideoAdContent", "#" + adContentId + " nativeVideoPlayerDidStartPlaying");

        adTracker.notifyStart(context);

        if (null != videoEvents)
        {
            videoEvents.onStartView();
        }
    }

    /**
     * Request to pause the player outside automatic pause/resume system
     *
     * @see #resumeAutomatic()
     */
    public void requestPause()
    {
        // Pausing is ignored after finish; the listener hears onRequestPause after the player
        // pauses.
        if (finished)
        {
            return;
        }

        Logger.verbose("VideoAdContent", "requestPause");
        pause();
        videoEvents.onRequestPause();
    }

    @Override
    public void onStalled()
    {
        // Buffering is not reported once the user has skipped.
        if(!skipRequested) {
            if (videoEvents != null)
            {
                videoEvents.onBuffering();
            }
        }
    }

    /**
     * Asks the ad to show its container, for the playback behavior.
     */
    public void showContainer()
    {
        if (null != controller)
        {
            controller.onRequestShowContainer();
        }
    }

    public void showSoundButton()
    {
        // Showing the button also asks the behavior to unmute as a user action.
        playbackState.requestUnMute(true);
        if (view != null && view.getSoundButton() != null)
        {
            view.getSoundButton().setVisibility(View.VISIBLE);
            view.getSoundButton().setMinimized(false);
        }
    }

    @Override
    public void onFinishPlaying()
    {
        // The finished flag makes this run once per play, so completion is tracked once until
        // replay or reset.
        if (finished)
        {
            return;
        }

        Logger.verbose("VideoAdContent", "#" + adContentId + " nativeVideoPlayerFinishPlaying");
        adTracker.notifyComplete(context);
        finished = true;
        // Only a collapsed ad reports pause and resume-playback on finish; the behavior then
        // decides what follows the end.
        if (videoEvents != null && !expanded)
        {
            videoEvents.onPause();
            videoEvents.onResumePlayback();
        }
        playbackState.requestEnd();
    }

    public void hideControls()
    {
        // The controller is called without a null check, so it must be set.
        controller.onAdWillCollapse();

        if (null != view)
        {
            view.hideControls();
        }
    }

    @Override
    public void onFirstQuartile()
    {
        // Quartile events are dropped when no ad data is set.
        if (adData == null)
        {
            return;
        }
        adTracker.notifyFirstQuartile(context);
    }

    protected final void startCountdown()
    {
        // This runs with behavior settings and a working player only; configuration comes before
        // apply.
        if (adData == null || adData.getBehaviorSettings() == null)
        {
            return;
        }
        if (videoPlayer != null && videoPlayer.hasError())
        {
            return;
        }
        playbackState.configureBehavior();
        playbackState.applyBehavior();
        // Only the "countdown" sound mode arms the automatic unmute in onProgressUpdate.
        if (adData.getBehaviorSettings()
                .getSoundButtonSettings().mode.equals("countdown"))
        {
            this.countdownActive = true;
        }
    }

    @Override
    public void onMidpoint()
    {
        if (adData == null)
        {
            return;
        }
        adTracker.notifyMidpoint(context);
    }

    @Override
    public void onThirdQuartile()
    {
        if (adData == null)
        {
            return;
        }
        adTracker.notifyThirdQuartile(context);
    }


    @Override
    public void onSkip()
    {
        // The tracker's skip is sent only for skips not requested through the close button.
        if (videoPlayer != null && !skipRequested)
        {
            adTracker.notifySkip(context);
        }
    }

    public void setVideoEvents(VideoEventListener videoEvents)
    {
        this.videoEvents = videoEvents;
    }

    @Override
    public void onResumed()
    {
        if (videoPlayer == null)
        {
            return;
        }

        // The close notification is sent only after start has been reported, which is when
        // clickEnabled is true.
        if (playbackState.isClickEnabled())
        {
            adTracker.notifyClose(context);
        }
    }

    @Override
    public void onAdClosed()
    {
        super.onAdClosed();
        // Closing reports complete view and unmute, then unmutes as a user action; when still
        // muted, that also sends notifyResume.
        videoEvents.onCompleteView();
        adTracker.notifyUnmute(context);
        this.requestUnmute(true);
        mutedByUser = false;
    }

    @Override
    public void onAdError()
    {
        // An error pauses only a collapsed ad.
        if (!isExpanded())
        {
            requestPause();
        }
    }

    /**
     * Collapse behavior
     */
    public void onAnimatedCollapse()
    {
        // Used by the end-screen countdown listener when the countdown ends.
        requestClose();
    }


    /**
     * Call this method if you need to set the last frame as background
     */
    @Override
    public void prepareFrameCapture()
    {
        // Capture needs an end screen and a media container; an existing, non-recycled blurred
        // frame is reused.
        if (view != null
                && view.getEndScreen() != null
                && view.getMediaContainer() != null)
        {
            // check if we already have a blurred frame
            if (blurredFrame != null && !blurredFrame.isRecycled())
            {
                return;
            }

            Bitmap frameToBlur = null;
            if (videoPlayer != null)
            {
                frameToBlur = videoPlayer.getCurrentFrame();
            }

            if (frameToBlur != null)
            {
                // Blurring runs off the main thread; blurredFrame is filled in when the task
                // finishes.
                new BlurFrameTask().execute(frameToBlur);
            }
        }
    }

    /**
     * Resumes the player unless playback is finished, externally controlled or not ready
     *
     * @param fromUserAction resume action originating from the end-user
     */
    public void requestResume(boolean fromUserAction)
    {
        // Checks run in order: finished; start the base countdown if missing; EXTERNAL control
        // refuses non-user calls; auto-play players manage themselves; playbackEnabled; then the
        // user and pending pause flags. For example, fromUserAction=false under EXTERNAL can still
        // start the countdown but does not play.
        if (finished)
        {
            return;
        }

        Logger.verbose("VideoAdContent", "requestResume");

        if (countDownTimer == null)
        {
            startCountDown();
        }

        if (!fromUserAction && playbackControl == AdContent.PlaybackControl.EXTERNAL)
        {
            Logger.warning("VideoAdContent",
                    "Melsadex Ad is curently managed by the publisher until next external requestResume");
            return;
        }

        if (videoPlayer != null && videoPlayer.isAutoPlay())
        {
            return;
        }

        if (!playbackEnabled)
        {
            Logger.warning("VideoAdContent", "Container not ready, unable to requestResume");
            return;
        }

        if (!pausedByUser && !pendingResume)
        {
            play();
        }
    }

    /**
     * Mutes the player
     *
     * @param fromUser mute action originating from the end-user
     */
    public void requestMute(boolean fromUser)
    {
        // Nothing happens without a player; the player is muted and notified only when it is
        // currently unmuted.
        if (null == getPlayer())
        {
            return;
        }

        if (!getPlayer().isMuted())
        {
            Logger.debug("VideoAdContent", "requestMute isUserAction:" + fromUser);
            getPlayer().mute();
            if (fromUser)
            {
                // Only user mutes send the tracker's notifyReady.
                adTracker.notifyReady(context);
            }
            videoEvents.onMute();
        }
        // While expanded the mute counts as the user's even when the player was already muted; the
        // button shows muted either way.
        if (isExpanded())
        {
            mutedByUser = true;
        }

        if (null != view && null != view.getSoundButton())
        {
            view.getSoundButton().setMuted(true);
        }
    }

    /**
     * Unmutes the player
     *
     * @param fromUser unmute action originating from the end-user
     */
    public void requestUnmute(boolean fromUser)
    {
        if (null == getPlayer())
        {
            return;
        }

        // Unmuting fades in over the configured fade duration; only user actions notify the
        // tracker.
        if (getPlayer().isMuted())
        {
            Logger.debug("VideoAdContent", "requestUnmute isUserAction:" + fromUser);
            getPlayer().unmute(adData.getValueSettings().getVolume().mFadeDuration);
            if (fromUser)
            {
                adTracker.notifyResume(context);
            }
            videoEvents.onUnmute();
        }
        // An unmute while expanded clears the user-mute mark that resumeAfterPause checks.
        if (isExpanded())
        {
            mutedByUser = false;
        }

        if (null != view && null != view.getSoundButton())
        {
            view.getSoundButton().setMuted(false);
        }
    }

    /**
     * Toggle the visibility of the play button
     */
    public void setPlayButtonVisible(boolean btnVisible)
    {
        if (view == null)
        {
            return;
        }
        if (btnVisible)
        {
            view.getPlaybutton().setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE also removes the button from layout.
            view.getPlaybutton().setVisibility(View.GONE);
        }
    }

    /**
     * Binds the click listeners of the {@link AdContentView} and attaches the player to the view group
     */
    @Override
    public void setView(final ViewGroup viewGroup)
    {
        super.setView(viewGroup);
        // Listeners are bound only for an AdContentView, and each child is checked for null.
        if (null != viewGroup
                && viewGroup instanceof AdContentView)
        {
            AdContentView adContentView = (AdContentView) viewGroup;
            if (adContentView.getSoundButton() != null)
            {
                adContentView.getSoundButton().setOnClickListener(this);
            }
            if (adContentView.getCloseButton() != null)
            {
                adContentView.getCloseButton().setOnClickListener(this);
            }
            if (adContentView.getCallToActionButton() != null)
            {
                adContentView.getCallToActionButton().setOnClickListener(this);
            }
            if (adContentView.getCredits() != null)
            {
                adContentView.getCredits().setOnClickListener(this);
            }
            if (adContentView.getEndScreen() != null)
            {
                adContentView.getEndScreen().setReplayClickListener(this);
            }
            if (adContentView.getEndScreen() != null)
            {
                adContentView.getEndScreen().setCallClickListener(this);
            }
            if (adContentView.getPlaybutton() != null)
            {
                adContentView.getPlaybutton().setOnClickListener(this);
            }
            if (adContentView.getBrandLogo() != null)
            {
                adContentView.getBrandLogo().setOnClickListener(this);
                //if rebind, restore logo
                if (brandLogoBitmap != null)
                {
                    adContentView.getBrandLogo().setLogo(brandLogoBitmap, false);
                }
            }
        }

        // The player attaches to any view group, even one that is not an AdContentView.
        if (videoPlayer != null)
        {
            videoPlayer.attach(context, viewGroup);
        }
        playbackState.applyBehavior();
    }

    @Override protected void handleClick(@NonNull String clickUrl, boolean isAutoClick, boolean sendTrack)
    {
        super.handleClick(clickUrl, isAutoClick, sendTrack);
        // Only tracked clicks send the tracker's notifyReplay; credits clicks pass false.
        if (sendTrack)
        {
            adTracker.notifyReplay(context);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean inViewport)
    {
        // The behavior always hears viewport changes, while the end-screen countdown reacts only
        // while the end screen is showing.
        playbackState.onViewportChanged(inViewport);

        if (view == null || !view.isEndScreenVisible())
        {
            return;
        }

        if (countdownTimer != null)
        {
            if (inViewport)
            {
                countdownTimer.resume();
            }
            else
            {
                countdownTimer.cancel();
            }
        }
    }

    @Override
    public void onError(Exception exception)
    {
        // VAST creatives record an error code before failing: 901 for VPAID exceptions and 405 for
        // any other error.
        if(adData != null && adData.getCreativeType() != null)
        {
            if(adData.getCreativeType().equals(AdContentData.CreativeDataType.CreativeDataVast)){
                if(exception instanceof VPAIDException){
                    adData.trackErrorCode(context, 901);
                }else{
                    adData.trackErrorCode(context, 405);
                }
            }
        }
        if (null != controller)
        {
            controller.onVideoFailed(exception);
        }
        // The player is released but still referenced.
        if (videoPlayer != null)
        {
            videoPlayer.release();
        }
    }

    @Override
    public void onBrandLogoError(Exception e)
    {
        Logger.warning("VideoAdContent",
                "Unable to download brand logo, e: "
                        + Log.getStackTraceString(e));
        if (view != null && view.getBrandLogo() != null)
        {
            // Hiding the logo is posted to the main thread.
            mainHandler.post(new Runnable()
            {
                @Override public void run()
                {
                    view.getBrandLogo().setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onEvent(String evt, String... args)
    {
        // Events other than these two are ignored.
        switch (evt)
        {
            case "AdClickThru":
                // AdClickThru needs two arguments; Boolean.valueOf makes only "true" (in any case)
                // count as true.
                if (args.length < 2)
                {
                    return;
                }
                boolean needReplay = Boolean.valueOf(args[1]);
                if (needReplay)
                {
                    // An empty URL or the literal "null" falls back to the ad's own click URL;
                    // otherwise the given URL is opened.
                    if (TextUtils.isEmpty(args[0]) || args[0].equals("null"))
                    {
                        if (adData.getClickUrl() != null)
                        {
                            handleClick(adData.getClickUrl(), false
                                    , true);
                        }
                    }
                    else
                    {
                        handleClick(args[0], false, true);
                    }
                }
                else
                {
                    // When the flag is false nothing is opened; only the tracker's notifyReplay is
                    // sent.
                    adTracker.notifyReplay(context);
                }
                break;
            case "AdVolumeChange":
                // The sound button is synced with the player's mute state.
                if (view != null && view.getSoundButton() != null && videoPlayer != null)
                {
                    view.getSoundButton().setMuted(videoPlayer.isMuted());
                }
                break;
        }
    }

    @Override
    public void onTouch(boolean isUserInteraction)
    {
        // Touches are ignored after a skip.
        if (skipRequested)
        {
            return;
        }

        // While the end screen shows, a touch only stops its autoclose countdown.
        if (view != null && view.isEndScreenVisible())
        {
            view.getEndScreen().hideDonut();
            if (countdownTimer != null)
            {
                countdownTimer.release();
            }
            return;
        }

        // Expanded ads, or ads whose sound button is visible, treat the touch as a click-through
        // when a click URL exists.
        if (isExpanded() || isSoundButtonVisible())
        {
            if (TextUtils.isEmpty(adData.getClickUrl()))
            {
                return;
            }
            requestPause();
            handleClick(adData.getClickUrl(), isUserInteraction, true);
            return;
        }

        Logger.debug("VideoAdContent", "nativeVideoPlayerDidTouch : " + isUserInteraction);
        // Otherwise the touch behavior decides: "fullscreen" on a player with ratio 1.01 or less
        // shows the sound button; "fullscreen" otherwise, including with no player, expands;
        // "click" with a URL pauses and opens it.
        if (adData.getBehaviorSettings()
                .getTouchBehavior().equals("fullscreen") && getPlayer() != null
                && getPlayer().getRatio() <= 1.01)
        {
            showSoundButton();
        }
        else if (adData.getBehaviorSettings()
                .getTouchBehavior().equals("fullscreen"))
        {
            onAdCompleted();
        }
        else if (adData.getBehaviorSettings()
                .getTouchBehavior().equals("click")
                && !TextUtils.isEmpty(adData.getClickUrl()))
        {
            requestPause();
            handleClick(adData.getClickUrl(), isUserInteraction, true);
        }
    }


    @Override
    public void onProgressUpdate(long position)
    {
        if (videoPlayer == null)
        {
            return;
        }
        // The cast applies before the division, so 12500 ms gives 12. The tracker gets progress
        // once each time the whole second changes.
        int elapsed = (int) position / 1000;
        if (elapsedSeconds != elapsed)
        {
            elapsedSeconds = elapsed;
            adTracker.notifyProgress(context, position);
        }

        if (view != null)
        {
            if (view.getProgressBar() != null)
            {
                view.getProgressBar()
                        .updateProgress(position, videoPlayer.getDuration());
            }

            if (view.getCallToActionButton() != null)
            {
                view.getCallToActionButton().updateProgress(position);
            }

            // The sound button shows progress only while it is not in its visible, unmuted state.
            if (view.getSoundButton() != null && !isSoundButtonVisible())
            {
                view.getSoundButton().updateProgress(position);
            }
        }

        // The automatic unmute fires once when the position reaches the delay while collapsed:
        // with a delay of 5, a position of 5200 ms gives 5, 5 <= 5 is true, so it fires and then
        // disarms.
        if (countdownActive
                && adData.getBehaviorSettings()
                .getSoundButtonSettings().mode.equals("countdown")
                && adData.getBehaviorSettings()
                .getSoundButtonSettings().delay <= position / 1000L
                && !expanded)
        {
            playbackState.requestUnMute(false);
            countdownActive = false;
        }
    }


    @Override
    public void onFrameCaptured(Bitmap bmp)
    {
        // The bitmap is kept even without a view, so setView and resumeAd can apply it later.
        brandLogoBitmap = bmp;
        if (null != brandLogoBitmap && null != view && view.getBrandLogo() != null)
        {

            mainHandler.post(new Runnable()
            {
                @Override public void run()
                {
                    view.getBrandLogo().setLogo(brandLogoBitmap, true);
                }
            });
        }
    }

    /**
     * Makes a downscaled copy of a frame in the background and stores it in blurredFrame when
     * done.
     */
    private class BlurFrameTask extends AsyncTask<Bitmap, Void, Bitmap>
    {

        protected Bitmap blurFrame(Bitmap... params)
        {
            // Missing or null input yields null, which leaves blurredFrame null.
            if (params == null || params.length <= 0 || params[0] == null)
            {
                return null;
            }

            // The frame goes to ViewUtils.scaleBitmap with factor 9.
            return ViewUtils.scaleBitmap(params[0], 9);
        }

        protected void onBlurred(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, so blurredFrame is assigned there.
            blurredFrame = bitmap;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params)
        {
            return blurFrame(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            onBlurred(bitmap);
        }

    }

    @Override
    public void onClick(View view)
    {
        // Clicks are ignored without a view or context; ids are looked up by resource name on each
        // click.
        if (this.view == null || context == null)
        {
            return;
        }

        int viewId = view.getId();
        if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_close_button"))
        {
            requestSkip();
        }
        else if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_sound_button")
                && this.view.getSoundButton() != null
                && this.view.getSoundButton().isTouchThrough())
        {
            onTouch(false);
        }
        else if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_sound_button"))
        {
            // Otherwise the sound button toggles mute as a user action through the behavior, and
            // also disarms the countdown unmute.
            if (isMuted())
            {
                playbackState.requestUnMute(true);
                countdownActive = false;
            }
            else
            {
                playbackState.requestMute(true);
                countdownActive = false;
            }
        }
        else if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_call_to_action_button"))
        {
            if (TextUtils.isEmpty(adData.getClickUrl()))
            {
                return;
            }
            handleClick(adData.getClickUrl(), false, true);

        }
        else if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_credits"))
        {
            // Credits open their own link without a tracker event.
            handleClick(adData.getComponentSettings().getCredits().getLink(), false, false);
        }
        else if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_end_screen_replay_btn"))
        {
            replay();
        }
        else if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_end_screen_call_btn"))
        {
            if (TextUtils.isEmpty(adData.getClickUrl()))
            {
                return;
            }
            handleClick(adData.getClickUrl(), false, true);
        }
        else if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_play_ad_button"))
        {
            // The parameter shadows the field, so this hides the clicked play button, not the ad
            // view.
            view.setVisibility(View.GONE);
            playbackState.requestPlay();
        }
        else if (viewId == ResourceUtils.getIdentifier(context, "id", "melsadex_brand_logo_button"))
        {
            if (!TextUtils.isEmpty(adData.getClickUrl()))
            {
                handleClick(adData.getClickUrl(), false, true);
            }
        }
    }
}
