/*
 * Drives an ad view that expands and collapses, tied to the AdContent held by the base class.
 * setAdContent binds the ad data and the view. Once the view is attached, setViewListener
 * registers a global layout listener and, optionally, a screen-presence tracker. Layout changes
 * flow into onLayoutChanged, which picks expand or collapse and reports visibility.
 * showAdContainer and hideAdContainer run animated transitions, and while the animating flag is
 * set, refreshView, onLayoutChanged and notifyVisibility leave the view alone. pendingResume is
 * set when state is saved, the screen turns off or fullscreen opens; notifyVisibility passes it
 * once to updateVisibility and then clears it.
 */
package ad.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import layout.AdLayoutView;
import logging.Logger;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;
import tv.melsadex.sdk.adContent.views.BaseInReadTopAdView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.utils.MelsadexError;
import app.view.UserPresenceReceiver;
import app.view.ViewSizes;

/**
 * Handle the AdContent Lifecycle and the display logic
 * of an InReadTopAd
 */
public class InReadTopAdContainer extends AdContainer implements AdLayoutView.AdEventListener {
    public static final String TAG = "j";

    /**
     * AdView
     */
    protected AnimatedAdContentView adView;

    /**
     * Set true only when an expand animation ends, and false when a collapse ends, on reset or on
     * release.
     */
    private boolean containerShown;
    /**
     * Blocks layout and visibility updates during a transition; hideAdContainer sets it before its
     * animation starts, showAdContainer sets it in onAnimationStart.
     */
    private boolean animating;
    /**
     * Passed to updateVisibility on the next notifyVisibility call, then cleared, so a resume is
     * requested at most once per pause.
     */
    private boolean pendingResume;
    /**
     * The Listener used to react to layout changes of the ad view
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Stays null unless configuration.trackUserPresence is set; a new one is created each time
     * setViewListener attaches.
     */
    @Nullable
    private UserPresenceReceiver visibilityTracker;
    /**
     * Keeps setViewListener and removeViewListener from running twice in a row, so the layout
     * listener is added and removed once per attach.
     */
    private boolean listenerAttached;
    private boolean viewAttached;
    private Parcelable savedState;

    public InReadTopAdContainer(
            @NonNull Context context,
            @NonNull AdContainerListener adPresenter,
            @NonNull BaseInReadTopAdView adView,
            @NonNull MelsadexConfiguration configuration) {
        super(context, adPresenter, configuration);
        display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.adView = adView;
        // The view starts collapsed; it only expands after showAdContainer or a layout pass with
        // containerShown set.
        adView.collapse();
        // The view exists from construction, so setViewListener reports state 1 and runs a layout
        // pass right away.
        viewReady = true;
        // Held in a field so removeViewListener can remove the very same instance; a fresh
        // listener object would not match the registered one.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        };
    }

    @Override
    public void onPlaceholderReady() {
        Logger.debug(TAG, "viewReady");
        // Playback is enabled only when content is already set; setAdContent enables it otherwise.
        if (getAdContent() != null && viewReady) {
            getAdContent().setPlaybackEnabled(true);
        }
    }

    @Override
    public void onSaveState() {
        Logger.debug(TAG, "onSaveInstanceState");
        // Pausing here and flagging pendingResume makes the next notifyVisibility ask
        // updateVisibility to resume.
        pause();
        pendingResume = true;
    }

    protected void removeViewListener() {
        // Does nothing unless setViewListener attached; it unbinds the renderer, stops the
        // tracker, detaches the layout listener and clears the flag last.
        if (!listenerAttached) {
            return;
        }
        Logger.debug(TAG, "removeViewListener");
        adView.unbindRenderer();
        if (visibilityTracker != null) {
            visibilityTracker.unregister();
        }
        adView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        listenerAttached = false;
    }

    /**
     * Apply the expanded or collapsed state to the view unless an animation is running
     */
    protected void refreshView() {
        if (!animating) {
            if (containerShown) {
                adView.updateLayout(null);
                adView.expand();
            } else {
                adView.updateLayout(null);
                adView.collapse();
            }
        }
    }

    /**
     * Handles the change when the container is shown or the view's size is invalid. onWidthChanged
     * runs first so narrowRatio reflects the new width, and a narrow ratio forces collapse even
     * while shown or animating. Otherwise, outside an animation and with content, a shown
     * container expands and reports visibility, and a hidden one collapses. A hidden container
     * with a valid size skips all of it.
     */
    public void onLayoutChanged() {
        // Layout changes are handled when the container is shown, or when adView.hasValidSize() is false.
        if (containerShown || !adView.hasValidSize()) {
            adView.onWidthChanged();
            if (adView.narrowRatio) {
                adView.collapse();
                return;
            }
            if (animating) {
                return;
            }
            if (getAdContent() != null) {
                if (containerShown) {
                    adView.expand();
                    notifyVisibility();
                } else {
                    adView.collapse();
                }
            }
        }
    }

    @Override
    public void onLayoutUpdated() {
        onLayoutChanged();
    }

    @Override
    public void onViewWidthChanged() {
        onLayoutChanged();
    }

    @Override
    public void onAdFinished(@Nullable MelsadexError error) {
    }

    protected void notifyVisibility() {
        if (adView == null) {
            return;
        }

        // No visibility update without content, during an animation, or while getAdContent().isExpanded()
        // is true.
        if (getAdContent() == null || animating || getAdContent().isExpanded()) {
            return;
        }
        updateVisibility(isVisible(), pendingResume);

        if (pendingResume) {
            pendingResume = false;
        }
    }

    @Override
    public void onPositionChanged() {
        Logger.debug(TAG, "shouldCheckVisibility");

    }

    @Override
    public void onSurfaceChanged(boolean surfaceAvailable) {
        Logger.debug(TAG, "onPlayerChange surfaceAvailable: " + surfaceAvailable);
        // A lost surface only clears the inherited flag; an available one triggers a visibility
        // report instead.
        if (!surfaceAvailable) {
            this.surfaceAvailable = false;
        } else {
            notifyVisibility();
        }
    }

    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        // A shown container is reset first, which removes the listeners and the previous content
        // before the new one is stored.
        if (containerShown) {
            resetAdContainer();
        }
        super.setAdContent(adContent);
        // Without an attached view the listener is left for onAttached to register.
        if (viewAttached) {
            setViewListener();
        }
        if (getAdContent() != null) {
            adView.bindAdData(getAdContent().getAdData());
            adView.setMaxHeight(configuration.maxHeight);
            // The ratio comes from the current asset, and the height is capped by
            // configuration.maxHeight set just before.
            adView.setRatio(getAdContent().getAdData().getCurrentAsset());
            getAdContent().setPlaybackEnabled(true);
        }
        setAdContentView();
        adView.setLayoutListener(this, true);
        // Reported as visible without measuring, and without a pending resume.
        updateVisibility(true, false);
    }

    @Override
    public void onError(MelsadexError error) {
        // A missing slot is reported as state -1 whether or not content exists; other errors reach
        // the listener only when content is set.
        if (error.equals(MelsadexError.NoSlotAvailable)) {
            listener.onStateChange(-1);
        } else if (getAdContent() != null) {
            listener.onError(error);
        }
    }

    @Override
    public void hideAdContainer() {
        // Set before the collapse starts so layout callbacks fired during the animation do not
        // expand or collapse the view again.
        animating = true;
        adView.animateCollapse(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getAdContent() != null) {
                    getAdContent().onAdPaused();
                }
                if (visibilityTracker != null) {
                    // The tracker stops at collapse start, so screen events during and after
                    // hiding no longer pause or report.
                    visibilityTracker.unregister();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                containerShown = false;
                animating = false;
                if (getAdContent() != null) {
                    getAdContent().onAdHidden();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void showAdContainer() {
        // A shown container is not expanded again; the check does not look at the animating flag.
        if (containerShown) {
            return;
        }
        Logger.debug(TAG, "showAdContainer");

        adView.animateExpand(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (getAdContent() != null) {
                    getAdContent().onAdResumed();
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Expanded state is applied only after the animation; refreshView and
                // notifyVisibility need animating to be false first.
                containerShown = true;
                animating = false;
                refreshView();
                notifyVisibility();
                adView.setControlVisibility(View.VISIBLE);

                if (getAdContent() != null) {
                    getAdContent().onAdStarted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void setAdContentView() {
        if (adView == null) {
            return;
        }
        Logger.debug(TAG, "setView");

        // An unattached view is only logged; the content still receives it.
        if (!adView.isAttached()) {
            Logger.info(TAG, "View is not attached");
        }

        if (getAdContent() != null) {
            getAdContent().setView(adView);
        }

        refreshView();
        notifyVisibility();
        if (containerShown) {
            adView.setControlVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetAdContainer() {
        // Listeners go first so no layout callback sees the half-reset view; the content is reset
        // before the base class drops it.
        removeViewListener();
        adView.reset(false);
        adView.collapse();
        if (getAdContent() != null) {
            getAdContent().reset();
            removeAdContent();
        }
        containerShown = false;
        animating = false;
        if (visibilityTracker != null) {
            visibilityTracker.unregister();
        }
    }

    @Override
    public void setViewListener() {
        if (listenerAttached) {
            return;
        }
        // State 0 is reported before any listener exists; state 1 follows below only when
        // viewReady is set.
        listener.onStateChange(0);
        Logger.debug(TAG, "setContainerListener #" + adContentId);
        // The screen-on and screen-off tracker is created only when configuration.trackUserPresence is set.
        if (configuration.trackUserPresence) {
            visibilityTracker = new UserPresenceReceiver(context, new UserPresenceReceiver.VisibilityListener() {
                @Override
                public void onUserPresent() {
                    notifyVisibility();
                }

                @Override
                public void onScreenOff() {
                    if (getAdContent() != null) {
                        getAdContent().pauseAd();
                        pendingResume = true;
                    }
                }
            });
        }
        // This local name hides the listener field, so the state reports below use this.listener.
        ViewTreeObserver listener = adView.getViewTreeObserver();
        // If the observer is no longer alive, the layout listener is not added, yet
        // listenerAttached is still set.
        if (listener.isAlive()) {
            listener.addOnGlobalLayoutListener(layoutListener);
        }
        listenerAttached = true;
        if (viewReady) {
            this.listener.onStateChange(1);
            // Runs one layout pass at once instead of waiting for the next global layout event.
            onLayoutChanged();
        }
    }

    @Override
    public void openFullscreen() {
        Intent fullscreenIntent = new Intent(context, FullscreenActivity.class);
        fullscreenIntent.putExtra("adcontent_id", adContentId);
        // The new-task flag lets startActivity run from a context that is not an activity; the
        // activity finds the content by adcontent_id.
        fullscreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(fullscreenIntent);
        // When the container next reports visibility, it asks for a resume.
        pendingResume = true;
    }

    @Override
    public void releaseResources() {
        if (adContentId != null) {
            Logger.debug(TAG, "#" + Integer.toString(adContentId) + " cleanAdContainer");
        } else {
            Logger.debug(TAG, "# null adContentId");
        }
        removeViewListener();
        adView.release();
        // With adView null, notifyVisibility and setAdContentView return early, and other methods
        // here must not be called afterwards.
        adView = null;
        visibilityNotified = false;
        viewReady = false;
        containerShown = false;
        animating = false;
        if (visibilityTracker != null) {
            visibilityTracker.unregister();
        }

        if (getAdContent() != null) {
            getAdContent().releaseAd();
            removeAdContent();
        }
    }

    /**
     * On a layout pass, contentHeight is estimated from the width when there is no content yet
     * (width 320 becomes 180), or taken from the view's optimal height when an asset exists. The
     * ad height must reach the threshold, which is 50 unless behavior settings supply one.
     * Otherwise, outside animation and with a media container, the measured height is compared
     * with the settings' threshold.
     */
    public boolean checkVisibility(int padding, boolean fromLayout) {
        if (fromLayout) {
            if (contentHeight == 0 && getAdContent() == null) {
                contentHeight = (int) (adView.getWidth() / 1.7777778F);
            } else if (getAdContent() != null && getAdContent().getAdData() != null && getAdContent().getAdData().getCurrentAsset() != null) {
                contentHeight = adView.getOptimalHeight();
            }
            // Default minimum of 50 px, replaced by the visibility threshold when the content provides it.
            int minHeight = 50;
            if (getAdContent() != null && getAdContent().getAdData() != null && getAdContent().getAdData().getBehaviorSettings() != null) {
                getAdContent().setViewability(0);
                minHeight = getAdContent().getAdData().getBehaviorSettings().getVisibilityThreshold();
            }
            return ViewSizes.getAdHeight(adView) >= minHeight;

        } else if (getAdContent() != null && getAdContent().getAdData() != null && getAdContent().getAdData().getBehaviorSettings() != null && adView.getMediaContainer() != null && !animating) {
            int viewHeight;
            // When collapsed, the ad height is measured and setViewability gets 0; when shown, the
            // view height is measured and passed to setViewability.
            if (!containerShown) {
                viewHeight = ViewSizes.getAdHeight(adView);

                getAdContent().setViewability(0);
            } else {
                viewHeight = ViewSizes.getViewHeight(adView);
                getAdContent().setViewability(viewHeight);
            }

            // Example: a threshold of 100 and a shown view measuring 120 gives true, and
            // setViewability received 120.
            return viewHeight >= getAdContent().getAdData().getBehaviorSettings().getVisibilityThreshold();

        }
        // Reached during animation, or when content, settings or the media container are missing.
        return false;
    }

    public boolean isVisible() {
        // Always the measuring path, never the layout estimate.
        return checkVisibility(0, false);
    }

    @Override
    public void onAttached(View v) {
        viewAttached = true;
        // Attachment is what registers the listeners; setAdContent only does it if the view was
        // attached earlier.
        setViewListener();
    }

    @Override
    public void onDetached(@Nullable Bundle savedState) {
        // With no content, while expanded or while animating, only the tracker stops. A persistent
        // configuration keeps content and shown state but clears animating. Otherwise the content
        // is told it was hidden and the container is fully reset.
        viewAttached = false;
        this.savedState = savedState;
        removeViewListener();
        if (getAdContent() != null) {
            getAdContent().pauseAd();
        }
        // Without content, or while isExpanded() is true or animating, the tracker is stopped. If
        // configuration.persistent is set, the container keeps its state. Otherwise the content is ended
        // and the container reset.
        if (getAdContent() == null || getAdContent().isExpanded() || animating) {
            if (visibilityTracker != null) {
                visibilityTracker.unregister();
            }
        } else if (configuration.persistent) {
            Logger.debug(TAG, "persisentDetached");
            animating = false;
            if (visibilityTracker != null) {
                visibilityTracker.unregister();
            }
        } else {
            getAdContent().onAdHidden();
            resetAdContainer();
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    @Override
    public String getContainerType() {
        // Identifies this container kind to callers of getContainerType.
        return "inReadTop";
    }
}
