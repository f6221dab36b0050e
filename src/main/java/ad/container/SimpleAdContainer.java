/*
 * Binds an AdContent to a MelsadexView supplied through setView, with no animation: show and hide
 * only toggle controlsVisible and notify the content. Readiness rests on two flags.
 * setViewListener sets ready and, when a view exists, reports states 0 and 1 and possibly
 * onAdVisible. markViewAttached reports the same pair later if ready came before viewReady.
 * checkVisibility measures either the ad height or the view height, depending on controlsVisible,
 * and compares it with the content's threshold.
 */
package ad.container;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import countdown.CountdownListener;
import app.util.ResourceUtils;
import logging.Logger;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;
import tv.melsadex.sdk.adContent.views.componentView.DetachedCountdownView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexView;
import app.view.ViewSizes;

/**
 * Handle the AdContent Lifecycle and the display logic
 * of a SimpleAd
 */
public class SimpleAdContainer extends AbstractAdContainer implements CountdownListener {

    private static final String TAG = "SimpleAdContainer";
    /**
     * AdContentView
     */
    protected MelsadexView adView;
    /**
     * Chooses between ad height with setViewability(0) and view height passed to setViewability in
     * checkVisibility; showAdContainer sets it to true, and
     * hideAdContainer and the reset and release paths set it to false.
     */
    protected boolean controlsVisible;

    /**
     * Set by markViewAttached; the measuring path of checkVisibility returns false until it is
     * true.
     */
    private boolean viewAttached;
    /**
     * Set by setViewListener and cleared on reset; markViewAttached reports states only while it
     * is true and viewReady is false.
     */
    private boolean ready;

    public SimpleAdContainer(@NonNull Context context, @NonNull AdContainerListener adPresenter, @NonNull MelsadexConfiguration configuration) {
        super(context, adPresenter, configuration);
        // Only window, display and the two flags are prepared; the view arrives later through
        // setView.
        initView();
    }

    @Override
    public void onFinished() {
        if (adView != null) {
            // Called when the countdown registered in setAdContentView finishes, enabling the skip
            // button.
            adView.toggleSkipButton(true);
        }
    }

    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        Logger.debug(TAG, "setAdContent");
        super.setAdContent(adContent);
        // With no view yet, the content is stored but not bound.
        if (adView != null) {
            setAdContentView();
        }
    }

    @Override
    public void hideAdContainer() {
        Logger.info(TAG, "Closing Ad is managed in the application for this settings");
        controlsVisible = false;
        if (getAdContent() != null) {
            getAdContent().onAdHidden();
        }
    }

    @Override
    public void showAdContainer() {
        Logger.debug(TAG, "showAdContainer");
        controlsVisible = true;
        if (adView != null) {
            adView.setControlVisibility(View.VISIBLE);
        }
        if (getAdContent() != null) {
            getAdContent().onAdResumed();
        }
    }

    @Override
    public void setAdContentView() {
        Logger.debug(TAG, "setAdContentView");
        if (getAdContent() != null) {
            adView.bindAdData(getAdContent().getAdData());
        }

        // The close button is looked up by resource name; if the layout lacks it, no countdown is
        // registered.
        CloseButtonView closeButtonView = adView.findViewById(ResourceUtils.getResourceId(context, "id", "melsadex_close_button"));
        adView.setRatio(getAdContent().getAdData().getCurrentAsset());
        getAdContent().setView(adView);
        if (closeButtonView != null && getAdContent() != null) {
            Logger.info(TAG, "registerSkipTextView");
            // The close button doubles as the detached countdown, whose text view is made visible
            // and driven by the content with this container as listener.
            DetachedCountdownView detachedCountdownView = closeButtonView;
            detachedCountdownView.getCountDownView().setVisibility(View.VISIBLE);
            getAdContent().registerTextView(detachedCountdownView.getCountDownView(), this);
        }
        updateVisibility(isVisible(), false);
    }

    @Override
    public void resetAdContainer() {
        if (adContentId != null) {
            Logger.debug(TAG, "#" + Integer.toString(adContentId) + " resetAdContainer");
        }
        controlsVisible = false;
        if (adView != null) {
            adView.reset(false);
        }
        if (getAdContent() != null) {
            getAdContent().reset();
            removeAdContent();
        }
        // Clearing ready means a later markViewAttached reports nothing until setViewListener runs
        // again.
        visibilityNotified = false;
        ready = false;
        viewReady = false;
    }

    @Override
    public void setViewListener() {
        ready = true;
        // Readiness is recomputed: without a view, ready stays true so markViewAttached can report
        // states 0 and 1 once the view arrives.
        viewReady = false;
        visibilityNotified = false;
        if (adView != null) {
            listener.onStateChange(0);
            listener.onStateChange(1);
            viewReady = true;
            // The layout check runs only for an attached view, and a pass marks visibilityNotified
            // before onAdVisible.
            if (viewAttached && checkVisibility(0, true)) {
                visibilityNotified = true;
                listener.onAdVisible();
            }
        }
    }

    @Override
    public void openFullscreen() {
        if (getAdContent() != null) {
            // Playback is paused before the fullscreen activity starts; that activity finds the
            // content by adcontent_id.
            getAdContent().pauseAd();
        }
        Intent fullscreenIntent = new Intent(context, FullscreenActivity.class);
        fullscreenIntent.putExtra(FullscreenActivity.FULLSCREEN_TYPE_EXTRA, 3);
        fullscreenIntent.putExtra("adcontent_id", adContentId);
        fullscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(fullscreenIntent);
    }

    @Override
    public void releaseResources() {
        // Base cleanup runs first, then content is released and dropped.
        super.releaseResources();
        if (adContentId != null) {
            Logger.debug(TAG, "#" + Integer.toString(adContentId) + " cleanAdContainer");
        } else {
            Logger.debug(TAG, "# null adContentId");
        }
        controlsVisible = false;
        if (getAdContent() != null) {
            getAdContent().releaseAd();
            removeAdContent();
        }
    }

    public void setView(MelsadexView view) {
        // The view is marked attached even when the same view is passed again; the early return
        // only skips inflating the layout again.
        markViewAttached();
        if (this.adView != null && this.adView == view) {
            return;
        }
        Logger.debug(TAG, "setView");
        this.adView = view;
        if (adView != null && !adView.isInflated()) {
            this.adView.inflateLayout();
        }
    }

    public boolean checkVisibility(int padding, boolean fromLayout) {
        // The layout path needs only a view and uses the fixed 50 px minimum; contentHeight is
        // estimated once from the width (320 becomes 180). The measuring path requires content
        // that is not expanded and an attached view.
        if (fromLayout && adView != null) {
            if (contentHeight == 0) {
                contentHeight = (int) (adView.getWidth() / 1.7777778F);
            }
            if (getAdContent() != null) {
                getAdContent().setViewability(0);
            }
            return ViewSizes.getAdHeight(adView) >= 50;
        } else if (getAdContent() != null && !getAdContent().isExpanded() && viewAttached) {
            int viewHeight;
            if (!controlsVisible) {
                viewHeight = ViewSizes.getAdHeight(adView);
                getAdContent().setViewability(0);
            } else {
                viewHeight = ViewSizes.getViewHeight(adView);
                getAdContent().setViewability(viewHeight);
            }

            return viewHeight >= getAdContent().getAdData().getBehaviorSettings().getVisibilityThreshold();

        }
        return false;
    }

    public boolean isVisible() {
        return checkVisibility(0, false);
    }

    @Override
    public void onSurfaceChanged(boolean surfaceAvailable) {

    }

    /** The layout around the view moved: the visibility is checked again. */
    @Override
    public void onPositionChanged() {
        updateVisibility(isVisible(), false);
    }

    public void initView() {
        // The window manager and display are kept for the base class; both flags start false.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        viewAttached = false;
        ready = false;
    }

    /**
     * Marks the view as attached and reports the ready states if the container was waiting for it
     */
    public void markViewAttached() {
        // Only the first attach after setViewListener reports states, because viewReady becomes
        // true here.
        if (!viewReady && ready) {
            viewReady = true;
            listener.onStateChange(0);
            listener.onStateChange(1);
        }
        viewAttached = true;
    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    @Override
    public String getContainerType() {
        // Identifies this container kind to callers of getContainerType.
        return "Simple";
    }
}
