/*
 * Drives an ad view placed inside a host ScrollView, NestedScrollView or WebView. The constructor
 * finds the host type and builds the matching ad view. setViewListener then binds that view to the
 * host, adds a global layout listener and, if enabled, a user-presence receiver. Layout, position,
 * surface and presence callbacks all funnel into onLayoutChanged or checkAdVisibility, which
 * expand or collapse the view, measure its visible height against the content's threshold, raise a
 * one-time onAdVisible and push the resulting visibility to the content. The flags containerShown,
 * animating, viewReady and viewListenerSet are shared by every path and decide which steps run.
 * onDetached, resetAdContainer and releaseResources undo the binding in reverse.
 */
package ad.container;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import layout.AdLayoutView;
import parallax.ParallaxContent;
import app.view.UserPresenceReceiver;
import app.view.ViewSizes;
import logging.Logger;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AnimatedAdContentView;
import tv.melsadex.sdk.adContent.views.NestedScrollAdContentView;
import tv.melsadex.sdk.adContent.views.PlaceholderAdView;
import tv.melsadex.sdk.adContent.views.ScrollAdContentView;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.utils.MelsadexError;

/**
 * Abstract controller that the ad view calls back through AdLayoutView.AdEventListener. Subclasses
 * supply the members that are still abstract.
 */
public abstract class ExpandableAdContainer extends AbstractAdContainer implements AdLayoutView.AdEventListener {

    /**
     * True between onAttached and onDetached. setAdContent binds the view listeners at once only
     * while it is true; otherwise onAttached binds them later.
     */
    private boolean viewAttached;
    protected @Nullable WebViewClient webViewClient;
    /**
     * Set to true in onPlaceholderReady; nothing in this class clears it.
     */
    protected boolean viewLoaded;
    /**
     * Host WebView found by detectContainerType. The parallax offset and the WebView binding in
     * setViewListener read it, and releaseResources nulls it.
     */
    private WebView webView;

    private static String logTag = "ExpandableAdContainer";

    // Animation control
    protected boolean animating;
    /**
     * Becomes true only when the expand animation ends. The collapse end, resetAdContainer and
     * releaseResources clear it. It chooses expand or collapse in syncAdContentView and which
     * height the visibility checks measure.
     */
    protected boolean containerShown;

    /**
     * Built by initAdContentView for the detected host type. It stays null if no supported host is
     * found, and releaseResources nulls it, which is why several callbacks test it first.
     */
    protected AnimatedAdContentView adContentView;
    /**
     * Parent of the ad view's media container. A shown container taller than 1 is treated as
     * expanded when heights are measured.
     */
    protected View containerView;

    /**
     * Screen-position buffer reused by every parallax update; only index 1, the y value, is read.
     * It keeps its last value when neither a scrollView nor a webView refreshes it.
     */
    protected int[] location = new int[2];
    protected Rect visibleRect = new Rect();

    protected Bundle savedState;

    protected ScrollView scrollView;
    protected NestedScrollView nestedScrollView;
    protected AdContainerType containerType;
    /**
     * Created once in the constructor. setViewListener adds this same instance to the ad view's
     * tree observer, and removeViewListener needs the same instance to take it off again.
     */
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Created by setViewListener only when configuration.trackUserPresence is set. It is
     * unregistered on hide start, reset, detach, listener removal and release.
     */
    protected @Nullable UserPresenceReceiver visibilityTimer;
    /**
     * Guard that makes setViewListener bind only once, and lets removeViewListener undo only a
     * binding that actually exists.
     */
    private boolean viewListenerSet;
    /**
     * Passed to setupWebView when the host is a WebView; the scroll hosts don't use it.
     */
    public @Nullable ViewGroup primaryContainer;
    public @Nullable ViewGroup secondaryContainer;


    public ExpandableAdContainer(@NonNull Context context,
                                 @NonNull AdContainerListener listener,
                                 ViewGroup viewGroup,
                                 @NonNull MelsadexConfiguration configuration,
                                 @Nullable WebViewClient webViewClient,
                                 @Nullable ViewGroup primaryContainer,
                                 @Nullable ViewGroup secondaryContainer) {
        // The order matters here: the window service and display are fetched first, then
        // initAdContentView detects the host type and builds the view.
        super(context, listener, configuration);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.primaryContainer = primaryContainer;
        this.secondaryContainer = secondaryContainer;

        containerShown = false;
        animating = false;
        this.webViewClient = webViewClient;
        // May leave adContentView null when no supported host is found, so the following collapse
        // is guarded.
        initAdContentView(viewGroup, configuration, primaryContainer, secondaryContainer);
        if (adContentView != null) adContentView.collapse();

        // layoutListener creation and initialisation
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Every global layout pass of the ad view's tree re-runs the expand/collapse and
                // visibility logic.
                onLayoutChanged();
            }
        };
    }

    @Override
    public void onLayoutUpdated() {
        // Only a WebView host re-syncs here; scroll hosts get their layout updates through the
        // global layout listener.
        if (containerType == AdContainerType.WebView) {
            syncAdContentView();
        }
    }

    @Override
    public void onPlaceholderReady() {
        Logger.debug(logTag, "viewReady");
        viewLoaded = true;
        // Both a content and a ready view are needed. This is where playback comes back on after
        // setAdContent turned it off for a WebView whose view wasn't ready yet.
        if (getAdContent() != null && viewReady) {
            getAdContent().setPlaybackEnabled(true);
            switch (containerType) {
                case WebView:
                    // The ad view is handed to the content only if the content has no view yet, so
                    // repeated placeholder callbacks don't rebind it.
                    if (getAdContent().getView() == null) {
                        Logger.debug(logTag, "viewReady setAdContentView");
                        setAdContentView();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // For a WebView, the first onPlaceholderReady without a content marks the container ready and
            // reports state 1. Scroll containers are marked ready in initAdContentView.
            if (containerType == AdContainerType.WebView && !viewReady) {
                viewReady = true;
                listener.onStateChange(1);
            }
        }
    }

    /**
     * Does nothing while animating, so a running animation isn't overridden. narrowRatio forces a
     * collapse without updateLayout. Otherwise the layout is refreshed and the view is expanded or
     * collapsed to match containerShown. It assumes adContentView is set.
     */
    protected void syncAdContentView() {
        if (!animating) {
            if (adContentView.narrowRatio) {
                adContentView.collapse();
            } else {
                if (containerShown) {
                    adContentView.updateLayout(null);
                    adContentView.expand();
                } else {
                    adContentView.updateLayout(null);
                    adContentView.collapse();
                }
            }
        }
    }

    /**
     * Trace: if the ad is hidden and hasValidSize() is true, nothing runs. If it is shown, not
     * narrow, not animating and has a content, the width is refreshed, the view expands and the
     * visibility is checked.
     */
    public void onLayoutChanged() {
        if (adContentView == null) return;
        // The width is recomputed only when it can affect the view: a narrow ratio, a shown
        // container, or a size not yet valid.
        if (adContentView.narrowRatio || containerShown || !adContentView.hasValidSize()) {
            adContentView.onWidthChanged();
        }

        // Nothing is synced while the ad is hidden and hasValidSize() is true. Visibility is checked only
        // when the container is shown and not animating.
        if (containerShown || !adContentView.hasValidSize()) {
            if (adContentView.narrowRatio) {
                adContentView.collapse();
                return;
            }
            // While animating, the animation's end callback sets the final size, so nothing is
            // done here.
            if (animating) return;

            if (getAdContent() != null) {
                if (containerShown) {
                    adContentView.expand();
                    checkAdVisibility();
                } else {
                    adContentView.collapse();
                }
            }
        }
    }

    /**
     * Uses the same height choice as checkVisibilityThreshold and then asks only for more than 1.
     * A height of 0 or 1 gives false; 2 gives true.
     */
    protected boolean isSufficientlyVisible() {
        int adViewHeight;

        if (containerShown && containerView.getHeight() > 1) {
            adViewHeight = ViewSizes.getViewHeight(adContentView);
        } else {
            adViewHeight = ViewSizes.getAdHeight(adContentView);
        }

        return (adViewHeight > 1);
    }

    @Override
    public void onViewWidthChanged() {
        onLayoutChanged();
    }

    /**
     * checkAdVisibility
     * Updates the parallax offset, the visibility notification and the playback state
     * from the current visibility of the ad.
     */
    protected void checkAdVisibility() {
        // The order of steps: the parallax offset is updated first, then the one-time visible
        // event is checked, then the playback state is pushed.
        if (adContentView == null) return;
        if (getAdContent() != null &&
                getAdContent() instanceof ParallaxContent &&
                isSufficientlyVisible()) {
            updateParallaxOffset();
        }

        // Passing true takes the notify path, so onAdVisible fires at most once, until
        // resetAdContainer or releaseResources clears visibilityNotified.
        if (checkVisibilityThreshold(0, true)) {
            if (!visibilityNotified) {
                visibilityNotified = true;
                listener.onAdVisible();
            }
        }

        // The visibility is not pushed while animating or while the content reports isExpanded(),
        // so the state set elsewhere is left alone.
        if (getAdContent() != null && !animating && !getAdContent().isExpanded()) {
            updateVisibility(isAdContentVisible(), false);
        }
    }

    @Override
    public void onSurfaceChanged(boolean surfaceAvailable) {
        Logger.debug(logTag, "onPlayerChange surfaceAvailable: " + Boolean.toString(surfaceAvailable));
        // Losing the surface only clears the flag and tells the content nothing. Regaining it
        // re-runs the full visibility check, which decides the playback state.
        if (!surfaceAvailable) {
            this.surfaceAvailable = false;
        } else {
            checkAdVisibility();
        }
    }

    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        Logger.debug(logTag, "setAdContent");
        // The superclass stores the content first, so getAdContent() below sees the new one.
        super.setAdContent(adContent);

        if (getAdContent() != null) {
            // A WebView whose view isn't ready yet starts with playback off; onPlaceholderReady
            // turns it back on.
            if (containerType == AdContainerType.WebView && !adContentView.isReady()) {
                getAdContent().setPlaybackEnabled(false);
            }
            adContentView.bindAdData(getAdContent().getAdData());
            adContentView.setRatio(getAdContent().getAdData().getCurrentAsset());
        }
        // If the view isn't attached yet, binding waits for onAttached. The guard in
        // setViewListener stops a double binding.
        if (viewAttached) {
            setViewListener();
        }
    }


    @Override
    public String getContainerType() {
        // Returns the enum constant's name, for example "NestedScrollView".
        return containerType.toString();
    }


    // Ad container handler
    @Override
    public void hideAdContainer() {

        // When narrowRatio is set, no animation runs. onAdPaused and onAdHidden are called back to
        // back, and containerShown is left as it was.
        if (adContentView.narrowRatio) {
            if (getAdContent() != null) getAdContent().onAdPaused();
            if (getAdContent() != null) getAdContent().onAdHidden();
        } else {
            // animating is set before the animation starts, so layout and visibility callbacks
            // hold off. containerShown is cleared only when the animation ends.
            animating = true;
            adContentView.animateCollapse(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    containerShown = false;
                    animating = false;
                    if (getAdContent() != null) getAdContent().onAdHidden();
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    if (getAdContent() != null) getAdContent().onAdPaused();
                    // Without the receiver, a screen-on event can't re-check visibility while the
                    // ad is collapsing or hidden.
                    if (visibilityTimer != null) visibilityTimer.unregister();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void showAdContainer() {
        // Does nothing if the ad is already shown or the ratio is narrow. animating becomes true
        // only in onAnimationStart, not here.
        if (!containerShown && !adContentView.narrowRatio) {
            Logger.debug(logTag, "showAdContainer");

            adContentView.animateExpand(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    containerShown = true;
                    animating = false;
                    // releaseResources may have nulled the view while the animation ran.
                    if (adContentView == null) {
                        return;
                    }

                    // Sync runs first, with containerShown already true, so the view is expanded
                    // before the visibility check measures it.
                    syncAdContentView();
                    checkAdVisibility();
                    adContentView.setControlVisibility(View.VISIBLE);

                    switch (containerType) {
                        case WebView:
                            ((PlaceholderAdView) adContentView).showPlaceholder(false);
                            break;
                        default:
                            break;
                    }
                    if (getAdContent() != null) {
                        getAdContent().onAdStarted();
                    }
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    if (getAdContent() != null) {
                        getAdContent().onAdResumed();
                    }
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    @Override
    public void setAdContentView() {
        if (adContentView == null) return;
        Logger.debug(logTag, "setAdContentView");
        // An unattached view only logs a warning; the steps below still run.
        if (!adContentView.isAttached()) Logger.warning(logTag, "View is not attached");

        // An expanded content keeps its current view; only a non-expanded one takes this ad view.
        if (getAdContent() != null && !getAdContent().isExpanded()) {
            getAdContent().setView(adContentView);
        }

        syncAdContentView();
        checkAdVisibility();

        if (containerShown) {
            adContentView.setControlVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetAdContainer() {
        // Returns the container to a state that can take a new setAdContent. adContentView must be
        // set.
        if (adContentId != null) {
            Logger.debug(logTag, "#" + Integer.toString(adContentId) + " resetAdContainer");
        }
        // The view listeners come off first, so no callback runs against a half-reset view.
        removeViewListener();

        adContentView.reset(false);
        adContentView.collapse();
        if (getAdContent() != null) {
            getAdContent().reset();
            // Drops the content from this container after it has been reset.
            removeAdContent();
        }
        // Only a WebView needs onPlaceholderReady again, since scroll containers became ready in
        // initAdContentView and stay so.
        if (containerType == AdContainerType.WebView) {
            viewReady = false;
        }
        // Cleared so that the next content gets its own onAdVisible.
        visibilityNotified = false;
        containerShown = false;
        animating = false;

        if (visibilityTimer != null) visibilityTimer.unregister();
    }

    /**
     * setViewListener
     * If view listener has been set calling this method won't set it.
     */
    @Override
    public void setViewListener() {
        // The guard stops a second bind from adding the layout listener and presence receiver
        // twice.
        if (viewListenerSet) return;
        // State 0 is reported before binding. A scroll host then reports 1 at the end of this same
        // call, because it is already ready.
        listener.onStateChange(0);
        Logger.debug(logTag, "setViewListener #" + adContentId);

        switch (containerType) {
            case WebView:
                adContentView.bindRenderer(webView, this);
                adContentView.setLayoutListener(this, false);
                ((PlaceholderAdView) adContentView).insertOrUpdatePlaceholder();
                break;
            case ScrollView:
                adContentView.bindRenderer(scrollView, this);
                break;
            case NestedScrollView:
                adContentView.bindRenderer(nestedScrollView, this);
                break;
            default:
                Logger.logError(logTag, "Unable to listen for view event! Error : not managed AdContainerType");
                break;
        }

        if (configuration.trackUserPresence) {
            // A new receiver is made on each bind; removeViewListener unregisters the previous one
            // before a rebind can happen.
            visibilityTimer = new UserPresenceReceiver(context, new UserPresenceReceiver.VisibilityListener() {
                @Override
                public void onUserPresent() {
                    checkAdVisibility();
                }

                @Override
                public void onScreenOff() {
                    // Screen off only pauses the content; playback comes back through
                    // onUserPresent and checkAdVisibility.
                    if (getAdContent() != null) getAdContent().pauseAd();
                }
            });
        }

        ViewTreeObserver viewTreeObserver = adContentView.getViewTreeObserver();
        // Adding a listener to an observer that is no longer alive throws an IllegalStateException
        // on Android, so that case is skipped.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }
        // Set only after every binding step has been done, so removeViewListener knows there is
        // something to undo.
        viewListenerSet = true;

        // State 1 is reported only once the view is ready. For a WebView it may come later, from
        // onPlaceholderReady.
        if (viewReady) {
            listener.onStateChange(1);
        }
    }

    public void onClick() {
        Logger.info(logTag, "onClick");
    }

    @Override
    public void onAdFinished(@Nullable MelsadexError error) {
    }

    @Override
    public void onPositionChanged() {
        checkAdVisibility();
    }

    public void onWebViewLoaded() {
        if (containerType == AdContainerType.WebView) {
            // The no-argument Handler posts to the calling thread's Looper. The visibility check
            // runs 50 ms later, and only for a WebView host.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAdVisibility();
                }
            }, 50);
        }
    }

    /**
     * onAdError
     * Called if anything goes wrong
     */
    @Override
    public void onError(MelsadexError error) {
        // NoSlotAvailable becomes state -1 and never reaches onError. Any other error is forwarded
        // only while a content is attached; otherwise it is dropped.
        if (error.equals(MelsadexError.NoSlotAvailable)) {
            listener.onStateChange(-1);
        } else {
            if (getAdContent() != null) {
                listener.onError(error);
            }
        }
    }

    @Override
    public void openFullscreen() {
        Intent fsIntent = new Intent(context, FullscreenActivity.class);
        // FULLSCREEN_TYPE_EXTRA is set to 3, and the content is identified by adContentId.
        fsIntent.putExtra(FullscreenActivity.FULLSCREEN_TYPE_EXTRA, 3);
        fsIntent.putExtra("adcontent_id", this.getAdContentId());
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        fsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(fsIntent);
    }

    @Override
    public void releaseResources() {
        // Runs the superclass teardown before the view teardown. After this call adContentView is
        // null, so the methods that use it without a check must not be called again.
        super.releaseResources();
        if (adContentId != null) {
            Logger.debug(logTag, "#" + Integer.toString(this.adContentId) + " cleanAdContainer");
        } else {
            Logger.debug(logTag, "# cleanAdContainer null adContentId");
        }

        // Must run before adContentView is released, since it reads the view's tree observer and
        // unbinds its renderer.
        removeViewListener();

        adContentView.release();
        adContentView = null;
        containerView = null;
        layoutListener = null;
        visibilityNotified = false;
        viewReady = false;

        containerShown = false;
        animating = false;

        scrollView = null;
        webView = null;

        if (visibilityTimer != null) visibilityTimer.unregister();

        if (getAdContent() != null) {
            // Unlike resetAdContainer, which calls reset(), this releases the content before
            // dropping it.
            getAdContent().releaseAd();
            removeAdContent();
        }
    }

    /**
     * updateParallaxOffset
     * Called from checkAdVisibility
     * This function will update the offset of the fake background to simulate a parallax effect
     */
    protected void updateParallaxOffset() {
        // Get the scrollview location
        if (scrollView != null) {
            scrollView.getLocationOnScreen(location);
        }

        // Calculate yOffset if we use a WebView
        if (this.webView != null) {
            // Which value ends up in location[1] depends on whether the WebView has a fixed height
            // or wraps its content.
            if (this.webView.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                // If webview height is not ViewGroup.LayoutParams.WRAP_CONTENT.
                // Get screen offset from the window
                this.webView.getLocationOnScreen(location);
            } else {
                // If webview height is ViewGroup.LayoutParams.WRAP_CONTENT. The full view is visible.
                // We don't need to know final location.
                // we just get the offset of webView screen part.
                this.webView.getGlobalVisibleRect(visibleRect);
                // The top of the visible rectangle in window coordinates is used as the y offset.
                location[1] = visibleRect.top;
            }
        }

        // Update parallax if there is one
        if (adContentView != null) {
            // Only an asset whose mimeType is "parallax" gets the offset, even though
            // checkAdVisibility calls this for any ParallaxContent.
            if (getAdContent() != null
                    && getAdContent().getAdData().getCurrentAsset().mimeType.equals("parallax")) {
                adContentView.updateLocation(location[1]);
            }
        }
    }

    /**
     * A ScrollView given directly is detected at once. Another FrameLayout, including a
     * NestedScrollView, is not checked itself; the search starts at its parent. A non-FrameLayout
     * such as a WebView is checked directly, and if it fails, the method returns with no view
     * built.
     */
    protected void initAdContentView(ViewGroup viewGroup, @NonNull MelsadexConfiguration configuration, @Nullable ViewGroup primaryContainer, @Nullable ViewGroup secondaryContainer) {
        boolean success = false;
        if (viewGroup instanceof FrameLayout) {
            if (viewGroup instanceof ScrollView) {
                success = detectContainerType(viewGroup);
            }
        } else {
            success = detectContainerType(viewGroup);
            if (!success) {
                new RuntimeException("The view given to Melsadex SDK is not compatible with the container type. Unable to find a ScrollView").printStackTrace();
                return;
            }
        }

        // detectContainerType stores the first matching ancestor, so the closest supported host
        // wins.
        if (!success) {
            // The walk starts at the parent and stops at the first supported type or at the
            // root.
            ViewParent nextParent = viewGroup.getParent();

            // Walk up the parents until a supported container is found
            while (nextParent != null) {
                if (detectContainerType(nextParent)) break;
                nextParent = nextParent.getParent();
            }
        }

        // With no host found, adContentView stays null, and every later null check on it takes the
        // early exit.
        if (containerType == null) {
            new ClassCastException("The view given to Melsadex SDK is not compatible with the container type").printStackTrace();
            return;
        }

        switch (containerType) {
            case WebView:
                try {
                    PlaceholderAdView webAdView = new PlaceholderAdView(context);
                    adContentView = webAdView;
                    // This cast needs viewGroup itself to be the WebView; a ClassCastException is
                    // caught and logged.
                    webAdView.setupWebView((WebView) viewGroup, configuration, webViewClient, primaryContainer, secondaryContainer);
                    adContentView.setMaxHeight(configuration.maxHeight);
                    adContentView.inflateLayout();
                } catch (ClassCastException e) {
                    Logger.logErrorWithException(logTag, "Unable to get WebView from the viewGroup given", e);
                }
                break;
            case ScrollView:
                try {
                    ScrollAdContentView scrollAdView = new ScrollAdContentView(context);
                    adContentView = scrollAdView;
                    // scrollView is whichever ScrollView was detected: viewGroup itself or an
                    // ancestor.
                    scrollAdView.attachTo(viewGroup, scrollView);
                    adContentView.setMaxHeight(configuration.maxHeight);
                    adContentView.inflateLayout();
                    // Scroll containers are ready at once; a WebView waits for onPlaceholderReady.
                    viewReady = true;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case NestedScrollView:
                try {
                    NestedScrollAdContentView nestedAdView = new NestedScrollAdContentView(context);
                    adContentView = nestedAdView;
                    nestedAdView.attachTo(viewGroup, nestedScrollView);
                    adContentView.setMaxHeight(configuration.maxHeight);
                    adContentView.inflateLayout();
                    viewReady = true;
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            default:
                new ClassCastException("The view given to Melsadex SDK is not compatible with the container type").printStackTrace();
                break;
        }

        if (adContentView != null) {
            // Found through the media container's parent, and used later as the expanded-height
            // reference.
            containerView = (View) (adContentView.getMediaContainer().getParent());
        }
    }

    /** The state is taken in onDetached. */
    @Override
    public void onSaveState() {
    }

    @Override
    public void onDetached(Bundle savedState) {
        // The view listeners come off as soon as the view leaves the window.
        viewAttached = false;
        this.savedState = savedState;
        removeViewListener();

        // The content gets the same pauseAd() call pause() makes, whether or not it is kept afterwards.
        if (getAdContent() != null) {
            getAdContent().pauseAd();
        }

        // With configuration.persistent set, the content is kept for a later reattach; otherwise it gets onAdHidden
        // and the container is reset. While animating, or when isExpanded() returns true, only the presence
        // receiver is unregistered.
        if (getAdContent() != null && !getAdContent().isExpanded() && !animating) {
            // A persistent container keeps its content and view state so that a reattach can bind
            // again without a new setAdContent.
            if (configuration.persistent) {
                Logger.debug(logTag, "persisentDetached");
                animating = false;
                if (visibilityTimer != null) visibilityTimer.unregister();
            } else {
                getAdContent().onAdHidden();
                resetAdContainer();
            }
        } else {
            if (visibilityTimer != null) visibilityTimer.unregister();
        }
    }

    @Override
    public void onAttached(View attachedView) {
        // setViewListener's guard makes a repeated attach harmless.
        viewAttached = true;
        setViewListener();
    }

    /**
     * isAdContentVisible
     * This will check if the container has been visible on screen
     * This will NOT check is the ad is completely visible but only the minimum height of ad requested
     * @return true if ad is visible. False if the height of the ad is 0dip or if the height visible in ad is insufficient
     */
    public boolean isAdContentVisible() {
        // Takes the non-notify path, so the result depends on the content, the media container and
        // the animating flag, and it also updates the content's viewability.
        return checkVisibilityThreshold(0, false);
    }

    /**
     * There are two paths. notifyEvent true decides the one-time visible event and can run without
     * a content. notifyEvent false needs a content and feeds setViewability. A narrow ratio or a
     * missing view always gives false.
     */
    public boolean checkVisibilityThreshold(int checkDelay, boolean notifyEvent) {
        if (adContentView == null) return false;
        if (adContentView.narrowRatio) return false;

        int visibilityThreshold = 0;
        int visibleHeight = 0;
        // This path only decides the one-time onAdVisible event. It does not check animating, and
        // it always passes 0 to setViewability.
        if (notifyEvent) {
            if (contentHeight == 0 && getAdContent() == null) {
                // Example: a width of 1280 gives 1280 / 1.7777778 = 720 after the int cast
                // truncates.
                contentHeight = (int)(adContentView.getWidth() / 1.7777778F);
            }
            else if (getAdContent() != null &&  getAdContent().getAdData().getCurrentAsset() != null) {
                contentHeight = adContentView.getOptimalHeight();
            }

            if (getAdContent() == null) {
                // With no content there are no behavior settings, so a fixed threshold of 50 is
                // used.
                visibilityThreshold = 50;
            } else {
                getAdContent().setViewability(0);
                visibilityThreshold = getAdContent().getAdData().getBehaviorSettings().getVisibilityThreshold();
            }
                visibleHeight = ViewSizes.getAdHeight(adContentView);
            return visibleHeight >= visibilityThreshold;
        }

        // Requires a content, a media container and no animation; any of these missing gives
        // false.
        if (getAdContent() != null && adContentView.getMediaContainer() != null && !animating) {
            // A placeholder view is measured only while hasPlaceholder() returns true; other view types are always
            // measured.
            if (!(adContentView instanceof PlaceholderAdView) || ((PlaceholderAdView) adContentView).hasPlaceholder()) {
                // A shown container taller than 1 is taken as expanded, so the view height is
                // measured and passed to setViewability. Otherwise the ad height is used and
                // setViewability gets 0.
                if (!containerShown || containerView.getHeight() <= 1) {
                    // Example: a hidden container, or one 1 tall or less, measures the ad height
                    // and reports viewability 0. A shown container 300 tall measures the view
                    // height and reports that value.
                    visibleHeight = ViewSizes.getAdHeight(adContentView);
                    getAdContent().setViewability(0);
                } else {
                    visibleHeight = ViewSizes.getViewHeight(adContentView);
                    getAdContent().setViewability(visibleHeight);
                }
                visibilityThreshold = getAdContent().getAdData().getBehaviorSettings().getVisibilityThreshold();
                return visibleHeight >= visibilityThreshold;
            }
            return false;
        }
        return false;
    }

    /**
     * Checks ScrollView, then WebView, then NestedScrollView. On a match it overwrites
     * containerType and stores the view in the matching field; a parent of any other type returns
     * false and changes nothing.
     */
    protected boolean detectContainerType(ViewParent parent) {

        if (parent instanceof ScrollView) {
            containerType = AdContainerType.ScrollView;
            scrollView = (ScrollView) parent;
            return true;
        }
        // WebView
        else if (parent instanceof WebView) {
            containerType = AdContainerType.WebView;
            webView = (WebView) parent;
            return true;
        }
        // Framework NestedScrollView
        else if (parent instanceof NestedScrollView) {
            containerType = AdContainerType.NestedScrollView;
            nestedScrollView = (NestedScrollView) parent;
            return true;
        }
        return false;
    }

    protected void removeViewListener() {
        // Does nothing unless setViewListener completed. adContentView must still be set, since
        // both its renderer and its tree observer are used.
        if (!viewListenerSet) return;
        Logger.debug(logTag, "removeViewListener");
        switch (containerType) {
            // Native scrollview by Android
            case ScrollView:
                adContentView.unbindRenderer();
                break;
            // WebView
            case WebView:
                adContentView.unbindRenderer();
                break;
            case NestedScrollView:
                adContentView.unbindRenderer();
                break;
            default:
                Logger.debug(logTag, "Did you forget to remove the AdContainerType (" + containerType + ") view touch listener?");
                break;
        }

        if (visibilityTimer != null) visibilityTimer.unregister();

        ViewTreeObserver viewTreeObserver = adContentView.getViewTreeObserver();
        // Removal only works with the same layoutListener instance that setViewListener added.
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
        viewListenerSet = false;
    }



}
