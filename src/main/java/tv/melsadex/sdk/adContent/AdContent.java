package tv.melsadex.sdk.adContent;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import controller.AdController;
import core.AdEventReporter;
import player.AdPlayerCallback;

import countdown.CountdownListener;
import countdown.CountdownManager;

import adcontent.AdContentData;

import logging.Logger;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContent.views.AdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * Base class for ad contents: holds the ad data, the ad view and the close button countdown.
 */
public abstract class AdContent implements AdPlayerCallback {

    public enum PlaybackControl {
        EXTERNAL,
        AUTOMATIC
    }

    protected Context context;
    protected MelsadexConfiguration configuration;

    /**
     * Melsadex ad view for this ad placement
     */
    @Nullable
    protected AdContentView view;

    /**
     * Ad data
     */
    public AdContentData adData;

    @Nullable
    protected AdEventReporter adListener;

    protected AdController controller;


    protected CountdownManager countDownTimer;

    protected boolean skipRequested = false;
    protected boolean closeRequested = false;
    protected boolean playbackEnabled = true;
    private int viewability;
    protected int adContentId;

    private final CountdownListener defaultCloseButtonListener = new CountdownListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public void onFinished() {
            // The view may have been cleared by reset or never set, so the button is shown only if
            // it still exists.
            if (view != null && view.getCloseButton() != null) {
                view.getCloseButton().show(true);
            }
        }
    };

    protected CountdownListener closeButtonListener = defaultCloseButtonListener;

    /**
     * Pause ad playing
     */
    public void pauseAd() {
        // Requires a controller set through setController.
        controller.onRequestPause();
    }

    /**
     * Resume ad playing
     */
    public void resumeAd() {
        controller.onMidpointView();
    }

    /**
     * Stop ad playing
     */
    public void stopAd() {
        controller.onPause();
    }

    /**
     * Release all ad resources. The controller, if still set (a video content's reset clears it),
     * hears that the ad stopped.
     */
    public void releaseAd() {
        if (controller != null) {
            controller.onResumePlayback();
        }
    }

    /**
     * Attach a ad data
     *
     * @param adData the AdContent data
     */
    public void setAdData(AdContentData adData) {
        this.adData = adData;
    }

    /**
     * Replace ad data
     *
     * @param adData new ad data
     */
    public void replaceAdData(AdContentData adData, boolean autoPlay) {
        // Resets the controller before the new data is attached.
        if (controller != null) {
            controller.onAdWillLoad();
        }

        this.setAdData(adData);
    }

    /**
     * Get ad placement view reference
     */
    @Nullable
    public ViewGroup getView() {
        return this.view;
    }

    public void setAdContentId(int adContentId) {
        this.adContentId = adContentId;
    }

    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
    }

    public void setViewability(int viewability) {
        this.viewability = viewability;
    }

    /**
     * Get the configuration, or a default one when none is set
     */
    @NonNull
    public MelsadexConfiguration getConfiguration() {
        // When configuration is null, a new default instance is returned on each call and is not
        // stored.
        return configuration == null ? new MelsadexConfiguration() : configuration;
    }

    public enum PlacementAdType {
        PlacementAdTypeBanner, PlacementAdTypeInterstitial, PlacementAdTypeTab, PlacementAdTypeNativeVideo;

        @Override
        public String toString() {
            switch (this) {
                case PlacementAdTypeBanner:
                    return "Banner";
                case PlacementAdTypeInterstitial:
                    return "Interstitial";
                case PlacementAdTypeTab:
                    return "Tab";
                case PlacementAdTypeNativeVideo:
                    return "NativeVideo";
                default:
                    return "unknown";
            }
        }

    }

    protected AdContent(Context context, @NonNull MelsadexConfiguration melsadexConfiguration) {
        this.context = context;
        this.configuration = melsadexConfiguration;
    }

    /**
     * Clears the view and the ad data, restores the default close button listener, and releases the countdown
     */
    public void reset() {
        // The controller and configuration are kept. Only per-ad state and the request flags are
        // cleared.
        this.view = null;
        this.closeButtonListener = defaultCloseButtonListener;
        this.adData = null;
        if (countDownTimer != null) {
            countDownTimer.release();
            countDownTimer = null;
        }

        closeRequested = false;
        skipRequested = false;
    }

    public abstract void onPlayerStateChanged(boolean playWhenReady);

    public void startCountDown() {
        if (view != null) {
            view.getCloseButton().getCountDownView().setVisibility(View.VISIBLE);
            // Needs adData with close button settings. With a view, the countdown drives the close
            // button text and calls closeButtonListener when done.
            countDownTimer = new CountdownManager(getAdData().getValueSettings().getCloseButtonSettings().getCountdown(),view.getCloseButton().getCountDownView(), closeButtonListener);
        } else {
           // Without a view, the countdown runs with no display, and setView attaches the text
           // view later.
           countDownTimer = new CountdownManager(getAdData().getValueSettings().getCloseButtonSettings().getCountdown());
        }
    }

    public void stopCountDown() {
        if (countDownTimer != null) {
            skipRequested = false;
            countDownTimer.release();
            // Cleared so that setView never attaches a view to a released countdown.
            countDownTimer = null;
        }
    }

    public void requestClose() {
        Logger.debug("AdContent", "requesClose");
        closeRequested = true;
    }

    public void requestSkip() {
        Logger.debug("AdContent", "requestSkip");
        skipRequested = true;
    }

    /**
     * Whether the content has played to its end. Only video content ends.
     */
    public boolean isFinished() {
        return false;
    }

    /**
     * Whether the content is in its expanded (fullscreen) state. Only video content expands.
     */
    public boolean isExpanded() {
        return false;
    }

    public boolean isSoundButtonVisible() {
        return false;
    }

    /**
     * Lets the given text show the close countdown, if one runs.
     */
    public void registerTextView(TextView view, CountdownListener listener) {
        if (countDownTimer != null) {
            countDownTimer.addTextView(view, listener);
        }
    }

    public AdContentData getAdData() {
        return adData;
    }

    /**
     * Starts the system handler for the URL. FLAG_ACTIVITY_NEW_TASK is set because the context may
     * not be an Activity, and starting an activity from a non-Activity context requires it.
     */
    protected void openUrlExternal(Context context, @NonNull String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // If no app handles the URL, it opens in the in-app browser. Passing true makes
            // openUrl take the browser branch, so it never calls back here and cannot loop.
            Logger.warning("AdContent", "Unable to startActivity for given url: " + url + ", falling back to browser");
            // fall back to the in-app browser
            openUrl(context, url, true);
        }
    }

    protected void openUrl(Context context, @NonNull String url, boolean ignoreExternalProtocol) {
        // URLs starting with "http" (this also covers "https") open in BrowserActivity. Any other
        // scheme goes to an external app unless ignoreExternalProtocol forces the in-app browser.
        if (url.startsWith("http") || ignoreExternalProtocol) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("open_show_back",true);
            intent.putExtra("open_show_forward",true);
            intent.putExtra("open_show_refresh",true);
            // Passes this content's id so the browser activity can be tied back to this ad
            // content.
            intent.putExtra("adcontent_id",adContentId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            openUrlExternal(context, url);
        }
    }

    /**
     * Binds the ad content view and attaches the countdown to its close button
     */
    public void setView(ViewGroup view) {
        Logger.debug("AdContent", "setView");
        if (view instanceof AdContentView) {
            this.view = ((AdContentView) view);
            // A countdown started before a view existed, or started on another view, gets this
            // view's countdown text attached, so it keeps running and becomes visible here.
            if (countDownTimer != null && this.view.getCloseButton() != null && !countDownTimer.containsTextView(this.view.getCloseButton().getCountDownView())) {
                this.view.getCloseButton().getCountDownView().setVisibility(View.VISIBLE);
                countDownTimer.addTextView(this.view.getCloseButton().getCountDownView(), closeButtonListener);
            } else if (countDownTimer != null && this.view.getCloseButton() != null && countDownTimer.isFinished()) {
                this.view.getCloseButton().showImmediately();
            }
        }
    }

    /**
     * Opens the click url and notifies the controller
     * @param clickUrl url of the click
     */
    protected void handleClick(@NonNull String clickUrl, boolean forceOpenInAppBrowser, boolean open) {
        // Clicks always use the scheme-based routing in openUrl, then notify the controller if one
        // is set.
        openUrl(context, clickUrl, false);
        if (controller != null) {
            controller.onBrowserOpened();
        }
    }
    public void onAdStarted() {
    }

    /**
     * Attaches the ad controller
     */
    public void setController(AdController controller) {
        this.controller = controller;
    }

    public void setAdListener(@Nullable AdEventReporter adListener) {
        this.adListener = adListener;
    }

    // Empty default callbacks

    public void onAdCompleted() {

    }

    public void onAdPaused() {

    }

    public void onAdResumed() {

    }

    public void onAdHidden() {

    }

    public void onAdError() {

    }

    public void onAdClosed() {

    }
}
