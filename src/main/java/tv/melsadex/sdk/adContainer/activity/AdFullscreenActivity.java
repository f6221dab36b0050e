/*
 * Shows a video ad full screen. onCreate fetches the ad content registered under the integer extra
 * "adcontent_id" and lets the subclass read the intent through handleIntent. It then applies
 * window flags twice, before and after super.onCreate, using the screen mode that the subclass's
 * configureWindow picks. The subclass builds the view and assigns contentView and adController,
 * and the base then wires the full-screen close and sound buttons in setupControls. The activity
 * closes on a skip, a player error or a "collapse" event, pauses playback in onPause, resumes it
 * in onResume, and detaches from and releases the player and view on destroy.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import app.util.ResourceUtils;

import logging.Logger;

import ad.registry.AdContentRegistry;
import core.AdEventReporter;

import melsadex.adplayback.VideoAdContent;

import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.adContent.views.componentView.SoundButtonView;

import player.NativePlayer;
import player.PlayerCallbacks;

public abstract class AdFullscreenActivity extends Activity implements PlayerCallbacks, AdEventReporter {
    public static final String TAG = "a";

    /**
     * Set in onCreate only when the registry entry is a VideoAdContent; any other type, or no
     * entry, leaves it null and the activity finishes at once, which is the path the null checks
     * in the lifecycle methods cover.
     */
    @Nullable
    protected VideoAdContent adContent;
    /**
     * Not assigned in this class; a subclass such as FullscreenActivity sets it, and
     * onCloseRequested and onDestroy unregister this activity from it.
     */
    protected NativePlayer adController;
    protected AdContentView contentView;

    /**
     * Applied to the decor view in FULL mode and again on each onResume; stays 0
     * (SYSTEM_UI_FLAG_VISIBLE) unless configureWindow replaces it.
     */
    protected int systemUiFlags = View.SYSTEM_UI_FLAG_VISIBLE;

    /**
     * FULL hides system bars through systemUiFlags, STATUS_ONLY drops the title and sets the
     * window's fullscreen flag, and NONE changes nothing.
     */
    protected enum ScreenMode {
        FULL, STATUS_ONLY, NONE
    }

    protected ScreenMode screenMode;

    /**
     * Hook called from onCreate after the ad content is found and before any window flag is
     * applied, so a subclass can read extras that configureWindow depends on.
     */
    protected void handleIntent(Intent startingIntent) {

    }

    /**
     * Called twice from onCreate: with true before super.onCreate, while requestWindowFeature is
     * still allowed, and with false afterwards for flags that act on the created window. The first
     * call fills screenMode lazily through configureWindow.
     */
    private void applyWindowFlags(boolean preContentView) {
        if (screenMode == null) {
            configureWindow();
        }
        if (preContentView) {
            switch (screenMode) {
                case FULL:
                    break;
                case STATUS_ONLY:
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    break;
                case NONE:
                    break;
            }
        } else {
            switch (screenMode) {
                case FULL:
                    getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
                    break;
                case STATUS_ONLY:
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
                case NONE:
                    break;
            }
        }
    }

    /**
     * Swaps the in-layout close and sound buttons for full-screen variants looked up by resource
     * name. A variant absent from the layout is skipped while the default button stays hidden.
     * Needs contentView and adContent already set.
     */
    protected void setupControls() {
        contentView.getCloseButton().setVisibility(View.GONE);
        ImageButton closeButton = (ImageButton) contentView.findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_close_button_fullScreen"));
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        contentView.getSoundButton().setVisibility(View.GONE);
        final SoundButtonView soundButton = (SoundButtonView) contentView.findViewById(ResourceUtils.getResourceId(this, "id", "melsadex_sound_button_fullScreen"));
        if (soundButton != null) {
            soundButton.setVisibility(View.VISIBLE);
            // The sound button starts at zero progress and mirrors the content's current mute
            // state.
            soundButton.setProgress(0L);

            if (adContent.isMuted()) {
                soundButton.setMuted(true);
            } else {
                soundButton.setMuted(false);
            }
            soundButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap reads isMuted afresh, flips the state on the content and updates
                    // the icon to match.
                    if (adContent.isMuted()) {
                        adContent.requestUnmute(true);
                        soundButton.setMuted(false);
                    } else {
                        adContent.requestMute(true);
                        soundButton.setMuted(true);
                    }
                }
            });

        }
    }

    @Override
    public void onAdSkipped() {
        finish();
    }

    @Override
    public void onAdReplayed() {
    }

    @Override
    public void onPlayerLoaded() {
    }

    @Override
    public void onStartPlaying() {
    }

    @Override
    public void onProgressUpdate(final long elapsedTimeS) {
    }

    /**
     * Unregisters from the player before finishing so no further player callbacks reach the
     * closing activity.
     */
    public void onCloseRequested() {
        adController.removeListener(this);
        finish();
    }

    @Override
    public void onThirdQuartile() {

    }

    @Override
    public void onSizeChanged(int width, int height, float duration) {

    }

    /**
     * Calling setupControls again replaces the click listeners rather than adding more, because
     * setOnClickListener keeps only one listener.
     */
    public void refreshControls() {
        setupControls();
    }

    public void onMuteChanged(boolean isMuted) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent startingIntent = getIntent();

        // A missing extra yields 0, which is looked up like any other id.
        Integer adTag = startingIntent.getIntExtra("adcontent_id", 0);
        AdContent content = AdContentRegistry.getInstance().getAdContent(adTag);
        // Content of any other type is ignored, which leads into the null branch below.
        if (content instanceof VideoAdContent) {
            adContent = (VideoAdContent) content;
        }

        if (adContent == null) {
            // super.onCreate must still run before finish, because Android throws if an Activity's
            // onCreate returns without calling through to super.
            new NullPointerException("Unable to get AdContent from Registry : null AdContent #" + Integer.toString(adTag)).printStackTrace();
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        handleIntent(startingIntent);

        // Window features must be requested before super.onCreate and before any content view is
        // set. The action bar feature is requested here and the bar is then hidden.
        applyWindowFlags(true);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        super.onCreate(savedInstanceState);

        applyWindowFlags(false);
    }

    protected abstract void configureWindow();

    @Override
    public void onDestroy() {
        // Teardown order: clear the ad listener and release the player, unregister from the
        // controller, release the view, and only then call resumeAfterPause.
        if (adContent != null) {
            adContent.setAdListener(null);
            adContent.releasePlayer();
        }
        if (adController != null) {
            adController.removeListener(this);
        }
        if (contentView != null) {
            contentView.release();
        }
        if (adContent != null) {
            adContent.resumeAfterPause();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only content that is playing. onResume does the reverse through resumeAutomatic,
        // only for content that is not playing.
        if (adContent != null && adContent.isPlaying()) {
            adContent.requestPause();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onAdClosed is called on the content before the framework's post-create step.
        if (adContent != null) {
            adContent.onAdClosed();
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on every resume, so the flags chosen in configureWindow are back in force each
        // time the activity returns to the foreground.
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);

        if (adContent != null && !adContent.isPlaying()) {
            adContent.resumeAutomatic();
        }
    }

    @Override
    public void onError(Exception error) {
        Logger.info(TAG, "Fullscreen activity finished: unable to play video, player issue: " + error.getMessage());

        finish();
    }

    @Override
    public void onFinishPlaying() {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void notifyEvent(String state) {
        Logger.debug(TAG, "doOnEnd : " + state);
        // state must not be null; only "collapse" closes the activity, and every other state is
        // only logged.
        if (state.equals("collapse")) {
            finish();
        }
    }

    @Override
    public void onFirstQuartile() {

    }

    @Override
    public void onMidpoint() {

    }

    @Override
    public void onPlaybackEnded() {

    }

    @Override
    public void onViewAttached() {

    }

    @Override
    public void onSkip() {

    }

    @Override
    public void prepareFrameCapture() {

    }

    @Override
    public void onTouch(boolean isUserInteraction) {

    }

    @Override
    public void onEvent(String event, String... args) {

    }

    @Override
    public void onStalled() {

    }

    @Override
    public void onResumed() {

    }
}
