package ad.container;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.melsadex.ad.AdSpanSizeLookup;
import app.melsadex.ad.BaseRecyclerAdAdapter;
import app.melsadex.ad.InsertableAdapter;
import app.melsadex.ad.ListAdAdapter;
import app.melsadex.ad.WrappingRecyclerAdapter;
import adcontent.MediaAsset;
import melsadex.adplayback.VideoAdContent;
import config.AdConfig;
import countdown.CountdownListener;
import app.util.ResourceUtils;
import layout.AdLayoutView;
import logging.Logger;
import parallax.ParallaxContent;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adContent.views.AdapterAdContentView;
import tv.melsadex.sdk.adContent.views.componentView.CloseButtonView;
import tv.melsadex.sdk.adContent.views.componentView.DetachedCountdownView;
import tv.melsadex.sdk.publisher.AdRecyclerAdapter;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.utils.MelsadexError;
import app.view.UserPresenceReceiver;
import app.view.ViewSizes;

/**
 * Hosts an ad inside a ListView or RecyclerView by inserting it into the list's adapter. It runs a
 * four-state machine in which OPENING and CLOSING mean an expand or collapse animation is running.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ExpandableAdapterAdContainer extends AbstractAdContainer implements View.OnAttachStateChangeListener, AdCallback, CountdownListener, AdLayoutView.AdEventListener {

    private int lastOrientation;
    /**
     * Starts closed. OPENING and CLOSING make the visibility checks return false and stop
     * updateViewState from changing the view.
     */
    public int state = STATE_CLOSE;
    protected static final int STATE_OPEN = 0;
    protected static final int STATE_OPENING = 1;
    protected static final int STATE_CLOSE = 2;
    protected static final int STATE_CLOSING = 3;
    public boolean attached = false;
    @Nullable
    protected UserPresenceReceiver visibilityTracker;
    protected int savedHeight;
    protected int savedVideoContainerHeight;
    protected int savedWidth;
    protected ViewGroup container;
    /**
     * Buffer reused by getLocationOnScreen. Index 1 holds the y coordinate.
     */
    protected int location[] = new int[2];
    @Nullable
    protected AdapterAdContentView adContentView;
    protected InsertableAdapter adapter;
    protected int adPosition;
    /**
     * True only on a landscape device with a narrow media asset. While true, the ad stays
     * collapsed and is never reported visible.
     */
    protected boolean landscape;
    protected ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    @Nullable
    protected View mediaParent;
    /**
     * Makes addViewListener run only once until removeViewListener clears it.
     */
    private boolean viewListenerSet;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public ExpandableAdapterAdContainer(
        @NonNull Context context,
        @NonNull AdContainerListener listener,
        ViewGroup adapterContainer,
        @NonNull MelsadexConfiguration melsadexConfiguration
    ) {
        super(context, listener, melsadexConfiguration);

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // Anything other than a ListView or RecyclerView, including null, is rejected here, before
        // the container gets any listener.
        if (!(adapterContainer instanceof ListView) && !(adapterContainer instanceof RecyclerView)) {
            throw new ClassCastException("The view given to Acme SDK is not an compatible view for this format");
        }

        container = adapterContainer;
        // The layout type doubles as the ad's item position in the adapter.
        adPosition = melsadexConfiguration.layoutType;
        setupAdapter(adPosition);
        container.addOnAttachStateChangeListener(this);
        // Kept as a field so the same instance can be removed and added again on the ad view's
        // observer.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged();
            }
        };
    }

    /**
     * The state becomes OPEN even without a view, so a later onViewAttached expands the ad.
     */
    private void openContainer() {
        state = STATE_OPEN;
        if (adContentView == null) {
            return;
        }
        registerControls();
        Logger.debug("ExpandableAdapterAdContainer", "onOpen");
        updateViewState();
        updateVisibility();
        adContentView.setControlVisibility(View.VISIBLE);
        if (getAdContent() != null) {
            getAdContent().resumeAd();
        }
    }

    private void closeContainer() {

        // A close that arrives during the expand animation is dropped, and the state stays
        // OPENING.
        if (state == STATE_OPENING) {
            return;
        }

        state = STATE_CLOSE;
        if (adContentView != null) {
            adContentView.collapse();
        }
        if (getAdContent() != null) {
            Logger.debug("ExpandableAdapterAdContainer", "getAdContent.adContainerDidClose");
            getAdContent().onAdClosed();
        }
    }

    private void updateRatio() {
        if (getAdContent() != null && !(getAdContent() instanceof ParallaxContent)) {
            try {
                final boolean isLand = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                final MediaAsset mediaAsset = getAdContent().getAdData().getCurrentAsset();
                // A 9:16 asset on a landscape device sets the flag. A 16:9 asset never does,
                // because its ratio is at least 0.95.
                landscape = (mediaAsset.width / mediaAsset.height < 0.95F) && isLand;
            } catch (NullPointerException e) {
                Logger.warning("ExpandableAdapterAdContainer", "Unable to get ratio from adContent");
            }
        }
    }

    /**
     * Puts the ad into the list. A ListView adapter is always wrapped and replaced. A RecyclerView
     * adapter is used as is when it is already an AdRecyclerAdapter, and wrapped otherwise. A list
     * without an adapter throws.
     */
    private void setupAdapter(int layoutType) {
        if (container instanceof ListView) {
            BaseAdapter listAdapter;
            try {
                listAdapter = (BaseAdapter) ((ListView) container).getAdapter();
            } catch (ClassCastException e) {
                Logger.logError("ExpandableAdapterAdContainer", "The ListView adapter is not compatible with the Acme SDK. Please contact support-sdk@acme.example");
                // Rethrown so construction fails instead of leaving no adapter.
                throw e;
            }
            if (listAdapter == null) {
                throw new NullPointerException("The ListView does not have an adapter");
            }
            this.adapter = new ListAdAdapter(context, listAdapter, (ListView) container);
            ((ListView) container).setAdapter((ListAdAdapter) adapter);
        } else if (container instanceof RecyclerView) {

            RecyclerView.Adapter adapter = ((RecyclerView) container).getAdapter();

            if (adapter instanceof AdRecyclerAdapter) {
                try {
                    this.adapter = (AdRecyclerAdapter) adapter;
                } catch (ClassCastException e) {
                    Logger.logError("ExpandableAdapterAdContainer", "You need to extends your RecyclerView.Adapter " +
                        "from MelsadexRecyclerViewAdapter or BaseRecyclerViewAdapter");
                    throw e;
                }
            } else {
                if (adapter == null) {
                    throw new NullPointerException("The RecyclerView does not have an adapter");
                } else {
                    // wrap the publisher's adapter so the ad can be inserted
                    this.adapter = new WrappingRecyclerAdapter(this, adapter);
                    ((RecyclerView) container).setAdapter((WrappingRecyclerAdapter) this.adapter);
                }
            }

            // Grid layouts get a span lookup that also receives the existing lookup and the ad
            // position. Staggered grids are refused.
            RecyclerView.LayoutManager layoutManager = ((RecyclerView) container).getLayoutManager();

            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanSizeLookup(new AdSpanSizeLookup(gridLayoutManager, gridLayoutManager.getSpanSizeLookup(), adPosition));
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                throw new IllegalArgumentException("The StaggeredGridLayoutManager is not compatible with the Acme SDK. " +
                    "Please contact support-sdk@acme.example");
            }
        }
        // This refers to the field, since the local adapter exists only inside the RecyclerView
        // branch.
        if (adapter instanceof BaseRecyclerAdAdapter) {
            ((BaseRecyclerAdAdapter) adapter).setAdCallback(this);
        }

        adapter.setAdSession(this);
        adapter.setAdPosition(layoutType);
    }

    @Override
    public void onLayoutUpdated() {
        updateViewState();
    }

    public boolean canShowAd() {
        return checkVisibility(0, false);
    }

    /**
     * Only content that is a ParallaxContent with a "parallax" mime type follows the container's
     * on-screen y position.
     */
    protected void updateParallax() {
        if (
            getAdContent() != null && getAdContent() instanceof ParallaxContent && adContentView != null && container != null &&
                getAdContent().getAdData().getCurrentAsset().mimeType.equals("parallax")
        ) {
            container.getLocationOnScreen(location);
            adContentView.updateLocation(location[1]); //y position
        }
    }

    @Override
    public void onFinished() {
        if (adContentView != null) {
            adContentView.toggleSkipButton(true);
        }
    }

    /**
     * Runs on every global layout of the ad view. Finished or absent content is ignored.
     */
    public void onLayoutChanged() {

        if (getAdContent() == null || getAdContent().isFinished()) {
            return;
        }

        // Read before updateRatio so that a flip of the landscape flag can be detected below.
        final boolean wasLandscape = landscape;
        // The ratio is only recomputed when the orientation actually changes.
        if (lastOrientation != context.getResources().getConfiguration().orientation) {
            lastOrientation = context.getResources().getConfiguration().orientation;
            updateRatio();
        }

        if (adContentView != null) {
            adContentView.narrowRatio = landscape;
            // In landscape the ad is forced collapsed, and the visibility update is skipped.
            if (landscape) {
                adContentView.collapse();
                return;
            }
        }
        // The layout is refreshed when the ad is open or when the landscape flag just flipped.
        if ((state == STATE_OPEN || wasLandscape != landscape) && adContentView != null) {
            updateViewState();
        }
        updateVisibility();
    }

    /**
     * Returns false during animations, in landscape, and when the ad row is not attached.
     * Otherwise it needs at least 1 pixel: the ad height when closed, the view height when not.
     */
    protected boolean isAdVisible() {

        final AdContent adContent = getAdContent();
        if (
            adContent == null ||
                adContentView == null ||
                adContentView.getMediaContainer() == null ||
                state == STATE_CLOSING ||
                state == STATE_OPENING ||
                landscape ||
                (adapter != null && !adapter.isAdAttached())
        ) {
            return false;
        }
        if (state == STATE_CLOSE) {
            return ViewSizes.getAdHeight(adContentView) >= 1;
        } else {
            return ViewSizes.getViewHeight(adContentView) >= 1;
        }
    }

    public void addViewListener() {

        if (adContentView == null) {
            return;
        }

        if (!viewListenerSet) {
            Logger.debug("ExpandableAdapterAdContainer", "setViewListener");
            // The player is attached once per registration, together with the layout listener.
            adContentView.bindRenderer(container, this);
            final ViewTreeObserver viewTreeObserver = adContentView.getViewTreeObserver();

            if (viewTreeObserver.isAlive()) {
                // Removing before adding keeps exactly one registration, even if the listener is
                // already present.
                viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
                viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
            }
            viewListenerSet = true;
        } else {
            Logger.debug("ExpandableAdapterAdContainer", "ViewListener already set");
        }
    }

    /**
     * Also drops the user presence tracker, so addViewListener can start fresh.
     */
    protected void removeViewListener() {

        if (!viewListenerSet) {
            return;
        }
        Logger.debug("ExpandableAdapterAdContainer", "removeViewListener");
        if (visibilityTracker != null) {
            visibilityTracker.unregister();
            visibilityTracker = null;
        }
        if (adContentView != null) {
            adContentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        viewListenerSet = false;
    }

    @Override
    public void onSurfaceChanged(boolean surfaceAvailable) {
        Logger.debug("ExpandableAdapterAdContainer", "onPlayerChange surfaceAvailable: " + surfaceAvailable);
        updateVisibility();
    }

    @Override
    public void setAdContent(@NonNull AdContent adContent) {
        super.setAdContent(adContent);
        if (adContentView != null) {
            // ListView rows get their data bound here, before setupView runs.
            if (container instanceof ListView && getAdContent() != null) {
                adContentView.bindAdData(getAdContent().getAdData());
                adContentView.setMaxHeight(AdConfig.maxHeight);
                adContentView.setRatio(getAdContent().getAdData().getCurrentAsset());
            }
            setAdContentView();
            // Marks the ad as inserted in the adapter whenever a view already exists.
            adapter.setAdInserted(true);

            if (adContentView.getLayoutListener() == null) {
                adContentView.setLayoutListener(this, false);
            }
        }
    }

    @Override
    public String getContainerType() {
        if (container instanceof RecyclerView) {
            return "RecyclerView";
        } else {
            return "ListView";
        }
    }

    /**
     * Nothing happens without a view. In landscape the view is already collapsed, so the close
     * finishes at once. Otherwise playback stops when the collapse animation starts, and the state
     * reaches CLOSE when it ends.
     */
    @Override
    public void hideAdContainer() {
        if (adContentView == null) {
            return;
        }

        // The adapter learns of the removal before the animation begins.
        adapter.setAdInserted(false);
        state = STATE_CLOSING;
        if (landscape) {
            if (getAdContent() != null) {
                getAdContent().stopAd();
            }
            if (visibilityTracker != null) {
                visibilityTracker.unregister();
            }
            closeContainer();
        } else {
            adContentView.animateCollapse(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Logger.debug("ExpandableAdapterAdContainer", "closeAdContainer start");
                    if (getAdContent() != null) {
                        getAdContent().stopAd();
                    }
                    if (visibilityTracker != null) {
                        visibilityTracker.unregister();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.debug("ExpandableAdapterAdContainer", "closeAdContainer end");
                    closeContainer();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void showAdContainer() {

        // Does nothing when already open or opening, without content, or in landscape.
        if (getAdContent() == null || state == STATE_OPEN || state == STATE_OPENING || landscape) {
            return;
        }

        final AdContent content = getAdContent();

        Logger.debug("ExpandableAdapterAdContainer", "showAdContainer");
        // The ad animates only when its row is attached. Otherwise the state goes straight to
        // OPEN, and onViewAttached expands the ad later.
        if (adContentView != null && adapter.isAdAttached()) {
            state = STATE_OPENING;
            adapter.setAdInserted(true);
            // Controls stay hidden during the animation. openContainer shows them again.
            adContentView.setControlVisibility(View.INVISIBLE);
            addViewListener();
            adContentView.animateExpand(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Paused while expanding. openContainer resumes playback.
                    content.pauseAd();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The row may have been detached mid-animation. onViewDetached has then
                    // already moved OPENING to OPEN.
                    if (adContentView == null) {
                        return;
                    }
                    openContainer();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            state = STATE_OPEN;
            adapter.setAdInserted(true);
            content.pauseAd();
            openContainer();
        }
    }

    /**
     * Binds data, maximum height and ratio for content that is not finished. Finished content only
     * gets its layout state refreshed. The user presence tracker is created once, and only when
     * enabled.
     */
    @Override
    public void setAdContentView() {

        if (adContentView == null) {
            Logger.debug("ExpandableAdapterAdContainer", "setView null layout mState:" + state);
            return;
        }
        Logger.debug("ExpandableAdapterAdContainer", "setView");

        if (getAdContent() != null && !getAdContent().isFinished()) {
            if (adContentView != null) {
                final boolean soundButtonVisible = getAdContent().isSoundButtonVisible();
                adContentView.bindAdData(getAdContent().getAdData());
                adContentView.setMaxHeight(AdConfig.maxHeight);
                adContentView.setRatio(getAdContent().getAdData().getCurrentAsset());

                if (soundButtonVisible && getAdContent() instanceof VideoAdContent) {
                    final VideoAdContent videoAdContent = (VideoAdContent) getAdContent();
                    videoAdContent.showSoundButton();
                }
            }
            // The layout state is set before the content receives its view.
            updateViewState();
            getAdContent().setView(adContentView);
        } else {
            updateViewState();
        }
        updateVisibility();
        if (state == STATE_OPEN) {
            registerControls();
        }

        if (visibilityTracker == null && AdConfig.userPresenceEnabled) {
            visibilityTracker = new UserPresenceReceiver(
                context,
                new UserPresenceReceiver.VisibilityListener() {

                    @Override
                    public void onUserPresent() {
                        updateVisibility();
                    }

                    @Override
                    public void onScreenOff() {
                        // When the screen turns off, the content is sent its error callback.
                        if (getAdContent() != null) {
                            getAdContent().onAdError();
                        }
                    }
                }
            );
        }
    }

    /**
     * Returns to a closed state with no content, listeners or tracker. Clearing visibilityNotified
     * lets the next attach report visibility again.
     */
    @Override
    public void resetAdContainer() {
        if (adContentId != null) {
            Logger.debug("ExpandableAdapterAdContainer", '#' + Integer.toString(adContentId) + " resetAdContainer");
        }
        removeViewListener();

        if (adContentView != null) {
            adContentView.reset(false);
            adContentView.collapse();
        }

        if (getAdContent() != null) {
            getAdContent().reset();
            removeAdContent();
        }
        Logger.debug("ExpandableAdapterAdContainer", "resetAdContainer to STATE_CLOSE");
        state = STATE_CLOSE;

        if (visibilityTracker != null) {
            visibilityTracker.unregister();
            visibilityTracker = null;
        }
        visibilityNotified = false;
    }

    @Override
    public void setViewListener() {
        // Reports 0 first, then 1 if the adapter can hold the ad, else -1.
        listener.onStateChange(0);
        // Ready when the item count reaches the ad position. For example, position 3 with 3 items
        // is ready.
        viewReady = adapter != null && adapter.getItemCount() >= adPosition;
        if (viewReady) {
            listener.onStateChange(1);
            // Visibility is reported once while a view is attached. Without an attached view the
            // flag is cleared so it can fire later.
            if (adContentView != null && attached && !visibilityNotified) {
                visibilityNotified = true;
                listener.onAdVisible();
            } else if (adContentView == null || !attached) {
                visibilityNotified = false;
            }
        } else {
            listener.onStateChange(-1);
        }
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void openFullscreen() {
        final Intent intent = new Intent(context, FullscreenActivity.class);
        intent.putExtra(FullscreenActivity.FULLSCREEN_TYPE_EXTRA, 3);
        intent.putExtra("adcontent_id", adContentId);
        // Needed because the context is not necessarily an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void releaseResources() {
        // Fully detaches the ad. Listeners come off first, then the view leaves its parents and is
        // released. The adapter is reset and notified so the ad row disappears, and only then is
        // the content hidden.
        super.releaseResources();

        if (adContentId != null) {
            Logger.debug("ExpandableAdapterAdContainer", '#' + Integer.toString(adContentId) + " cleanAdContainer");
        } else {
            Logger.debug("ExpandableAdapterAdContainer", "# null adContentId");
        }

        removeViewListener();
        if (visibilityTracker != null){
            visibilityTracker.unregister();
            visibilityTracker = null;
        }
        if (container != null) {
            container.removeOnAttachStateChangeListener(this);

            // An AdapterView such as ListView throws on removeView. The failure is ignored, and
            // the view is removed from its own parent below instead.
            try {
                if (adContentView != null) {
                    container.removeView(adContentView);
                }
            } catch (Exception e) {
            }

            container = null;
        }

        if (adContentView != null) {
            adContentView.release();
            if (adContentView.getParent() != null) {
                ((ViewGroup) adContentView.getParent()).removeView(adContentView);
            }
            adContentView = null;
        }

        Logger.debug("ExpandableAdapterAdContainer", "cleanAdContainer to STATE_CLOSE");
        state = STATE_CLOSE;

        if (adapter != null) {
            adapter.reset();
            adapter.notifyChanged();
            adapter.invalidate();
            adapter = null;
        }
        if (getAdContent() != null) {
            getAdContent().onAdHidden();
            removeAdContent();
        }
    }

    /**
     * Ignored unless a view is attached. Sizes are saved only when the ratio is not narrow.
     */
    @Override
    public void onDetached(Bundle savedState) {
        String log = "viewDetached";
        Logger.debug("ExpandableAdapterAdContainer", log);
        if (!attached) {
            return;
        }
        if (adContentView != null && !adContentView.narrowRatio) {
            savedHeight = adContentView.getOptimalHeight();
            savedVideoContainerHeight = adContentView.getMediaContainerOptimalHeight();
            savedWidth = adContentView.getWidth();
        }

        removeViewListener();
        adContentView = null;
        mediaParent = null;
        attached = false;
        // Animations cannot finish on a detached view, so OPENING becomes OPEN and CLOSING becomes
        // CLOSE, with the closed callback sent.
        switch (state) {
            case STATE_CLOSING:
                log += " STATE_CLOSING";
                state = STATE_CLOSE;
                if (getAdContent() != null) {
                    getAdContent().onAdClosed();
                }
                log += " to STATE_CLOSE";
                break;
            case STATE_OPENING:
                log += " STATE_OPENING";
                state = STATE_OPEN;
                log += " to STATE_OPEN";
                updateVisibility(false, true);
                break;
            case STATE_CLOSE:
                log += " STATE_CLOSE";
                break;
            case STATE_OPEN:
                log += " STATE_OPEN";
                break;
        }
        Logger.debug("ExpandableAdapterAdContainer", log);
    }

    /**
     * A narrow ratio or landscape always collapses the view. OPEN expands it. CLOSE collapses it
     * after relayout, if a ratio is set.
     */
    protected void updateViewState() {

        if (adContentView == null) {
            return;
        }
        if (adContentView.narrowRatio || landscape) {
            adContentView.collapse();
            return;
        }
        // leave the view alone while an animation is running
        if (state == STATE_OPENING || state == STATE_CLOSING) {
            return;
        }
        if (state == STATE_OPEN) {
            adContentView.updateLayout(container);
            adContentView.expand();
        } else {
            if (adContentView.getRatio() != null) {
                adContentView.updateLayout(container);
            }
            adContentView.collapse();
        }
    }

    protected void updateVisibility() {
        // Parallax follows the view even when the rest of this method returns early.
        if (isAdVisible()) {
            updateParallax();
        }
        if (getAdContent() == null ||
            getAdContent().isFinished() ||
            adContentView == null ||
            state == STATE_CLOSING ||
            state == STATE_OPENING) {
            return;
        }
        // Run before canShowAd so the landscape flag is current.
        updateRatio();
        updateVisibility(canShowAd(), false);
    }

    protected void registerControls() {
        Logger.info("ExpandableAdapterAdContainer", "registerControls");
        // Expects adContentView to be non-null. Every caller checks it first.
        final DetachedCountdownView skipButton = (CloseButtonView) adContentView.findViewById(ResourceUtils.getResourceId(
            context,
            "id",
            "melsadex_close_button"
        ));
        if (skipButton != null && getAdContent() != null) {
            Logger.info("ExpandableAdapterAdContainer", "registerSkipTextView");
            getAdContent().registerTextView(skipButton.getCountDownView(), this);
        }
        adContentView.setControlVisibility(View.VISIBLE);
        addViewListener();
    }

    /**
     * The threshold used comes from the ad's visibility rules.
     */
    public boolean checkVisibility(final int visibleThreshold, final boolean fromParallax) {

        if (
            getAdContent() == null ||
                getAdContent().getAdData() == null ||
                adContentView == null ||
                mediaParent == null ||
                adContentView.getMediaContainer() == null ||
                state == STATE_CLOSING ||
                state == STATE_OPENING ||
                landscape ||
                (adapter != null && !adapter.isAdAttached())
        ) {
            return false;
        }
        int viewHeight;
        // When closed, or when the media parent is at most 1 pixel high, the ad height is measured
        // and the viewability is set to 0. Otherwise the visible view height becomes the viewability.
        if (state == STATE_CLOSE || mediaParent.getHeight() <= 1) {
            viewHeight = ViewSizes.getAdHeight(adContentView);
            getAdContent().setViewability(0);
        } else {
            viewHeight = ViewSizes.getViewHeight(adContentView);
            getAdContent().setViewability(viewHeight);
        }
        return viewHeight >= getAdContent().getAdData().getBehaviorSettings().getVisibilityThreshold();
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdError(MelsadexError adError) {

        // No free slot is reported as state -1, not as an error. Other errors are forwarded only
        // while content exists.
        if (adError.equals(MelsadexError.NoSlotAvailable)) {
            listener.onStateChange(-1);
        } else if (getAdContent() != null) {
            listener.onError(adError);
        }
    }

    /** The ad view ended its ad: reported as an error or as a close. */
    @Override
    public void onAdFinished(@Nullable MelsadexError error) {
        if (error != null) {
            onAdError(error);
        } else {
            onAdClosed();
        }
    }

    @Override
    public void onError(MelsadexError error) {
        onAdError(error);
    }

    @Override
    public void onPlaceholderReady() {
        updateVisibility();
    }

    /** The state is taken in onDetached. */
    @Override
    public void onSaveState() {
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onViewAttachedToWindow(View view) {

    }

    /**
     * When the list leaves the window, everything is released, but only while content exists.
     */
    @Override
    public void onViewDetachedFromWindow(View view) {
        if (getAdContent() != null) {
            getAdContent().onAdHidden();
            releaseResources();
        }
    }

    /**
     * The view must be an AdapterAdContentView whose media container has a parent. A reattach
     * resolves any animation that was interrupted by the detach.
     */
    @Override
    public void onAttached(View view) {
        if (!visibilityNotified) {
            visibilityNotified = true;
            listener.onAdVisible();
        }
        attached = true;
        adContentView = (AdapterAdContentView) view;
        mediaParent = (View) adContentView.getMediaContainer().getParent();
        adContentView.setVisibility(View.VISIBLE);
        adContentView.setContainerView(container);

        setAdContentView();

        // Without content, or in landscape, the row stays collapsed but still listens for layout
        // changes.
        if (getAdContent() == null || landscape) {
            adContentView.collapse();
            addViewListener();
            Logger.debug("ExpandableAdapterAdContainer", "viewAttached" + " setCollapsed");
            return;
        }

        if (getAdContent().isFinished()) {
            return;
        }
        addViewListener();
        String log = "viewAttached";
        switch (state) {
            case STATE_CLOSE:
                log += " STATE_CLOSE";
                break;
            case STATE_OPEN:
                log += " STATE_OPEN";
                Logger.debug(
                    "ExpandableAdapterAdContainer",
                    "setHeight : mSavedHeight: " + savedHeight + " mSavedVideoContainerHeight:" + savedVideoContainerHeight
                );
                adContentView.expand();
                break;
            case STATE_OPENING:
                log += " STATE_OPENING";
                state = STATE_OPEN;
                log += " to STATE_OPEN";
                break;
            case STATE_CLOSING:
                log += " STATE_CLOSING";
                state = STATE_CLOSE;
                log += " to STATE_CLOSE";
                if (getAdContent() != null) {
                    getAdContent().onAdClosed();
                }
                log += " call adContainerDidClose";
                break;
        }
        Logger.debug("ExpandableAdapterAdContainer", log);
    }

    /**
     * During animations only the parallax position follows the scroll, and the visibility checks
     * are skipped.
     */
    @Override
    public void onPositionChanged() {
        if (state == STATE_OPENING || state == STATE_CLOSING) {
            updateParallax();
        } else {
            updateVisibility();
        }
    }

    @Override
    public void onViewWidthChanged() {
        updateVisibility();
    }
}
