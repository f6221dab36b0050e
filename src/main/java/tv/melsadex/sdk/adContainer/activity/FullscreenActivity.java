/*
 * Full-screen ad screen whose behaviour depends on the "fullscreen_type" extra. During the base
 * onCreate, handleIntent reads the type (default 1), plays an enter animation for type 1 and
 * promotes type 1 to 3 when the creative is VAST. configureWindow then gives type 1 the
 * status-only window and any other type immersive full screen. Back in onCreate, type 3 builds the
 * video layout, attaches it and this activity's listeners to the ad content and player, and keeps
 * the system bars hidden. Type 1 sets up nothing more, type 0 only logs, and other values throw;
 * skip and close requests take effect only for type 3.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import adcontent.AdContentData;

import app.util.ViewUtils;

import app.util.ResourceUtils;

import logging.Logger;

import core.BackgroundAdContent;

import melsadex.adplayback.VideoAdContent;

import tv.melsadex.sdk.adContent.views.SimpleNativeVideoLayout;

public class FullscreenActivity extends AdFullscreenActivity {

    public static String TAG = "FullscreenActivity";

    public static String FULLSCREEN_TYPE_EXTRA = "fullscreen_type";

    /**
     * 0 until handleIntent runs. It stays 0 when the base onCreate finishes early for lack of ad
     * content, so onCreate then takes the logging branch for 0.
     */
    private int fullscreenType;
    /**
     * Kept so onConfigurationChanged can restore it on return to portrait.
     */
    private Drawable backgroundDrawable;

    /**
     * Called only for type 3, after the base onCreate has set the ad content. The view becomes the
     * content view before the content is attached to it, and the player is taken as adController
     * before this activity registers with it. Ad data is bound before playback resumes, and
     * setupControls comes last, once view, data and player are in place.
     */
    private void setupFullscreen() {
        contentView = new SimpleNativeVideoLayout(getApplicationContext());
        contentView.setFullScreenViewHierarchy();

        contentView.setBackgroundColor(Color.BLACK);
        setContentView(contentView);

        adController = adContent.getPlayer();

        if (adContent instanceof BackgroundAdContent) {
            applyBackground();
        }

        adContent.setView(contentView);
        adContent.setAdListener(this);

        adController.addListener(this);

        // Full-screen playback starts with sound, so muted content is unmuted.
        if (adContent instanceof VideoAdContent && adContent.isMuted()) {
            adContent.requestUnmute(true);
        }

        contentView.bindAdData(adContent.getAdData());

        contentView.setControlVisibility(View.VISIBLE);
        // Background content is not resumed here; other content resumes only if it is not already
        // playing.
        if (!(adContent instanceof BackgroundAdContent) && !adContent.isPlaying()) {
            adContent.requestResume(true);
        }

        setupControls();
    }

    /**
     * A null drawable leaves the current background, black from setupFullscreen, in place.
     */
    private void applyBackground() {
        backgroundDrawable = ((BackgroundAdContent) adContent).getBackgroundDrawable();
        if (backgroundDrawable != null) {
            ViewUtils.setBackground(contentView, backgroundDrawable);
        }
    }

    /**
     * Runs inside the base onCreate before the window is configured, so configureWindow sees the
     * final type. Example: no extra gives 1; with a VAST creative it becomes 3, which
     * configureWindow turns into immersive full screen.
     */
    @Override
    protected void handleIntent(Intent startingIntent) {
        if (adContent == null) {
            return;
        }
        fullscreenType = startingIntent.getIntExtra(FULLSCREEN_TYPE_EXTRA, 1);

        // Enter animation for type 1 only, chosen before the VAST check, so a type promoted to 3
        // still gets it. Mode 1 slides in from the right, mode 2 fades in fast, and any other mode
        // slides up from the bottom.
        if (fullscreenType == 1) {
            switch (adContent.getConfiguration().mode) {
                case 1:
                    overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "slide_right_to_left"), ResourceUtils.getResourceId(this, "anim", "hold"));
                    break;
                case 2:
                    overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "fade_in_fast"), ResourceUtils.getResourceId(this, "anim", "hold_fast"));
                    break;
                default:
                    overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "slide_bottom_to_top"), ResourceUtils.getResourceId(this, "anim", "hold"));
                    break;
            }
        }

        // Any value reaching onCreate other than 1 or 3 only logs (0) or throws.
        switch (fullscreenType) {
            case 1:
                if (adContent.getAdData().getCreativeType() == AdContentData.CreativeDataType.CreativeDataVast) {
                    fullscreenType = 3;
                }
                break;
            case 3:
                break;
            case 0:
                Logger.logError(TAG, "Banner not implemented yet");
                finish();
                break;
            default:
                Logger.logError(TAG, "Wrong fullscreen type passed");
                new ExceptionInInitializerError("Wrong fullscreen type passed to " + TAG).printStackTrace();
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // The exit animation is set only for background ad content, after super.finish. Mode 1
        // slides out to the right, mode 2 fades, and any other mode slides down; other content
        // keeps the default transition.
        super.finish();
        if (adContent instanceof BackgroundAdContent) {
            switch (adContent.getConfiguration().mode) {
                case 1:
                    overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "hold"), ResourceUtils.getResourceId(this, "anim", "slide_left_to_right"));
                    break;
                case 2:
                    overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "hold"), ResourceUtils.getResourceId(this, "anim", "fade_out"));
                    break;
                default:
                    overridePendingTransition(ResourceUtils.getResourceId(this, "anim", "hold"), ResourceUtils.getResourceId(this, "anim", "slide_top_to_bottom"));
                    break;
            }
        }
    }

    @Override
    public void onAdSkipped() {
        // Replaces the base behaviour of finishing: for type 3 it only stops listening to the
        // player and the activity stays open, and other types ignore the skip.
        if (fullscreenType == 3) {
            adController.removeListener(this);
        }
    }

    @Override
    public void onCloseRequested() {
        // Only type 3 closes, through the base method that unregisters from the player and
        // finishes; other types ignore the request.
        if (fullscreenType == 3) {
            super.onCloseRequested();
        }
    }

    public void onAdClicked() {

    }

    @Override
    public void onEvent(String eventName, String... trackURLs) {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Type 1 is left alone. For other types, portrait restores the background drawable if one
        // was found, and landscape falls back to black.
        if (fullscreenType != 1) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (backgroundDrawable != null) {
                    applyBackground();
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentView.setBackgroundColor(Color.BLACK);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first and sets fullscreenType through handleIntent, so the switch
        // below sees the final type.
        super.onCreate(savedInstanceState);
        final View decorView;
        switch (fullscreenType) {
            case 3:
                setupFullscreen();
                decorView = getWindow().getDecorView();
                // Whenever the system reports the fullscreen bit cleared, the listener applies
                // systemUiFlags again.
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onSystemUiVisibilityChange(int flags) {
                        // Make sure we still hide the nav bars and status bar.
                        if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(systemUiFlags);
                        }
                    }
                });
                break;
            case 1:
                break;
            case 0:
                Logger.logError(TAG, "Banner not implemented yet");
                break;
            default:
                Logger.logError(TAG, "Wrong fullscreen type passed");
                // A type that handleIntent already finished on still reaches this branch and
                // throws.
                throw new ExceptionInInitializerError("Wrong fullscreen type passed to " + TAG);
        }
    }

    @Override
    protected void onPause() {
        // The base pauses playback first, then the content is told the ad paused; onResume mirrors
        // this with onAdResumed.
        super.onPause();
        if (adContent != null) {
            adContent.onAdPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adContent != null) {
            adContent.onAdResumed();
        }
    }

    @Override
    protected void configureWindow() {
        // Type 1 gets STATUS_ONLY, meaning no title bar and the window's fullscreen flag. Any
        // other type gets FULL with immersive-sticky flags that hide the status and navigation
        // bars and lay content out behind them.
        if (fullscreenType != 1) {
            screenMode = ScreenMode.FULL;
            systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            screenMode = ScreenMode.STATUS_ONLY;
        }
    }
}
