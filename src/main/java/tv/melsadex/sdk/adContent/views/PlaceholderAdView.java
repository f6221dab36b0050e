/*
 * A view that sits over a slot inside a WebView's page and follows a placeholder that page script
 * reports through NativeWebViewProxy. setupWebView builds the proxy and registers this view as its
 * listener, and each show, hide, insert or remove call goes to the proxy only after onJsReady sets
 * jsReady; an insert asked for earlier is replayed then. Proxy callbacks such as
 * onPlaceholderUpdated and onWebViewScroll size and move this view, and the first update adds it
 * to a container found above the WebView. Expand and collapse go to the script first, and the
 * stored animation listener is forwarded once the script's start-show or start-hide callback runs
 * the native animation. Touches are relayed to primaryContainer when it is set; otherwise they
 * become WebView scrolling.
 */
package tv.melsadex.sdk.adContent.views;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import adapter.AdapterConfig;
import adapter.AdapterPlayer;
import logging.Logger;
import tv.melsadex.sdk.adContent.views.componentView.BrandLogoView;
import tv.melsadex.sdk.adContent.views.webview.NativeViewProxyListener;
import tv.melsadex.sdk.adContent.views.webview.NativeWebViewProxy;
import tv.melsadex.sdk.adContent.views.webview.MelsadexJavascriptInterface;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;
import tv.melsadex.sdk.publisher.WebViewListener;
import tv.melsadex.utils.MelsadexError;

public class PlaceholderAdView extends AnimatedAdContentView implements NativeViewProxyListener {

    private static final String TAG = PlaceholderAdView.class.getSimpleName();
    /**
     * Set by bindRenderer and told of each position change; cleared by unbindRenderer and release.
     */
    protected AdapterConfig placeholderListener;
    protected AdapterPlayer placeholderObserver;
    /**
     * When non-null, findContainer returns this instead of searching the WebView's ancestors.
     */
    @Nullable
    public ViewGroup fallbackContainer;
    /**
     * False until the proxy calls onJsReady; until then proxy calls are skipped or queued.
     * setupWebView sets it back to false, but release does not.
     */
    private boolean jsReady;
    /**
     * Last orientation seen, compared in onWidthChanged to detect a rotation.
     */
    protected int orientation;
    /**
     * Makes onPlaceholderReady fire once per ad, until reset or release clears it.
     */
    private boolean adSlotNotified;
    /**
     * Records an insert asked for before the script was ready, so onJsReady can replay it.
     */
    private boolean insertPending;
    /**
     * This and the next three fields hold the last geometry from onPlaceholderUpdated, reapplied
     * in onAttachedToWindow.
     */
    private int placeholderWidth;
    private int placeholderHeight;
    private int placeholderLeft;
    private int placeholderTop;
    /**
     * A show requested too early, or needing a redo after rotation; it is honoured on the next
     * onPlaceholderUpdated.
     */
    private boolean showPlaceholderOnInsert;
    private MelsadexConfiguration configuration;
    private NativeWebViewProxy webViewProxy;
    /**
     * Lets insertOrUpdatePlaceholder report NoSlotAvailable again if it is called before the
     * script is ready.
     */
    private boolean noSlotAvailable;

    /**
     * Becomes true after the first onPlaceholderUpdated. It switches insertOrUpdatePlaceholder
     * from insert to update and backs isReady and hasPlaceholder.
     */
    private boolean placeholderUpdated;
    /**
     * Y of the last ACTION_DOWN, from which onTouchEvent measures drag distance.
     */
    private float touchStartY;
    @Nullable
    private WebView webView;

    @Nullable
    protected Animation.AnimationListener showAnimationListener;
    @Nullable
    protected Animation.AnimationListener hideAnimationListener;
    @Nullable
    public ViewGroup primaryContainer;

    public PlaceholderAdView(Context context) {
        super(context);
    }

    /**
     * The argument is the WebView. A non-null fallbackContainer wins. Otherwise the search walks
     * up from the WebView's parent to the first FrameLayout or RelativeLayout that is not a
     * ScrollView, and returns null if the chain ends first. Example: WebView in a LinearLayout in
     * a ScrollView in a FrameLayout skips the LinearLayout and the ScrollView and returns the
     * outer FrameLayout.
     */
    @Nullable
    private ViewGroup findContainer(@Nullable ViewGroup webView) {
        if (webView == null) {
            return null;
        }
        ViewGroup parentView = (ViewGroup) webView.getParent();

        if (fallbackContainer != null) {
            return fallbackContainer;
        }
        if (parentView == null) {
            return null;
        }
        // Walk up to the first FrameLayout or RelativeLayout that is not a ScrollView
        while ((!(parentView instanceof FrameLayout) && !(parentView instanceof RelativeLayout))
                || parentView instanceof ScrollView) {
            if (parentView != null && parentView.getParent() != null) {
                parentView = (ViewGroup) parentView.getParent();
            } else {
                return null;
            }
        }
        return parentView;
    }

    /**
     * Uses the left margin for horizontal position and translationY for vertical position. The
     * full height goes to optimalHeight, and the media part is that height minus the header and
     * footer. Example: height 300 with a 60-pixel header and footer gives
     * mediaContainerOptimalHeight 240. Does nothing after release.
     */
    private void applyLayout(final int left, final int top, final int width, final int height) {
        if (released) {
            return;
        }
        Logger.debug(TAG, "given : top:" + top + " width:" + width + " height:" + height);
        optimalHeight = height;
        mediaContainerOptimalHeight = optimalHeight;

        ViewGroup.MarginLayoutParams params = getMarginLayoutParams();
        params.leftMargin = left;

        getLayoutParams().width = width;

        mediaContainerOptimalHeight -= getHeaderFooterHeight();

        setTranslationY(top);

        // Dimensions are set here only while the view is at its one-pixel collapsed height and the
        // media container has no height yet.
        if (getHeight() == 1 && mediaContainer.getHeight() == 0) {
            setDimensions(getHeight(), mediaContainerOptimalHeight);
        }
        requestLayout();

        Logger.debug(TAG, "setViewLayoutParams width: " + width + " height: " + height + " left: " + left + " top: " + top
                + " mMediaContainerOptimalHeight: " + mediaContainerOptimalHeight + " mOptimalHeight: " + optimalHeight + " getHeight(): " + getHeight());

        if (layoutListener != null) {
            layoutListener.onLayoutUpdated();
        }
    }

    private void initProxy() {
        webViewProxy.setup();
    }

    /**
     * Converts the container height to the proxy's units by dividing by scale and then by density.
     * Example: 1800 px at scale 1 and density 3 sends 600. primaryContainer takes priority; with
     * neither set, 0 is sent.
     */
    private void updateMaxHeight() {
        if (!jsReady) {
            return;
        }

        int maxHeight = 0;

        if (webView != null && primaryContainer == null) {
            // primaryContainer takes precedence over the web view when both are set.
            maxHeight = (int) (webView.getHeight() / scale);
        }else if(primaryContainer != null){
            maxHeight = (int) (primaryContainer.getHeight()/ scale);
        }
        webViewProxy.setMaxHeight((int) (maxHeight / density));
    }

    /**
     * Must run before any method that touches webViewProxy, because the proxy is created here.
     * jsReady is cleared so a reused view waits for the new page's script. The width set here is
     * later replaced by applyLayout.
     */
    public void setupWebView(WebView webView, MelsadexConfiguration configuration, WebViewClient clientListener,@Nullable ViewGroup primaryContainer, @Nullable ViewGroup fallbackContainer) {
        super.init();
        this.webView = webView;
        this.configuration = configuration;
        jsReady = false;
        orientation = getOrientation();
        this.primaryContainer = primaryContainer;
        this.fallbackContainer = fallbackContainer;
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        setClipChildren(true);
        webViewProxy = new NativeWebViewProxy(this.webView, this, this.configuration, clientListener);
        webViewProxy.setProxyListener(this);
        initProxy();
        if (this.configuration != null && this.configuration.placementId != null) {
            webViewProxy.setSelector(this.configuration.placementId);
        }
    }

    /**
     * Before the script is ready, the request is only flagged and is acted on in
     * onPlaceholderUpdated. A duration of 0 means no animation.
     */
    public void showPlaceholder(boolean animated) {
        if (!jsReady) {
            showPlaceholderOnInsert = true;
            return;
        }
        if (animated) {
            webViewProxy.showPlaceholder(getExpandDuration());
        } else {
            webViewProxy.showPlaceholder(0);
        }
    }

    /**
     * Unlike show, a hide sent before the script is ready is dropped, not queued.
     */
    public void hidePlaceholder(boolean animated) {
        if (!jsReady) {
            return;
        }

        if (animated) {
            webViewProxy.hidePlaceholder(getCollapseDuration());
        } else {
            webViewProxy.hidePlaceholder(0);
        }
    }

    /**
     * Before the script is ready, this re-reports a no-slot error already seen and queues the
     * insert for onJsReady. Once an update has arrived, it sends the header and footer height in
     * density-independent units, e.g. 90 px at density 3 sends 30.
     */
    public void insertOrUpdatePlaceholder() {
        if (!jsReady) {
            if (noSlotAvailable && layoutListener != null) {
                layoutListener.onError(MelsadexError.NoSlotAvailable);
            }
            insertPending = true;
            return;
        }
        if (placeholderUpdated) {
            webViewProxy.updatePlaceholder((int) (getHeaderFooterHeight() / density));
        } else {
            webViewProxy.insertPlaceholder();
        }
    }

    public void removePlaceholder() {
        if (!jsReady) {
            return;
        }
        webViewProxy.removePlaceholder();
    }

    public boolean hasPlaceholder() {
        return placeholderUpdated;
    }

    public void scheduleOrientationUpdate() {
        // Handler() binds to the calling thread's Looper, so the caller needs one. The 300 ms
        // delay runs the update after the layout settles into the new orientation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Logger.debug(TAG, "orientationChanged");

                if (released) {
                    webViewProxy.hidePlaceholder(0);
                } else {
                    // A height above one pixel means the placeholder was expanded, so it is shown
                    // again after the script reports the new geometry.
                    if (getHeight() > 1) {
                        showPlaceholderOnInsert = true;
                    }
                    updateMaxHeight();
                    webViewProxy.updatePlaceholder((int) (getHeaderFooterHeight() / density));
                }
            }
        }, 300);

    }


    /**
     * bindRenderer must have run first, since placeholderObserver is used without a null check.
     */
    @Override
    public void unbindRenderer() {
        placeholderListener = null;
        placeholderObserver.detach();
    }

    @Override
    public void bindRenderer(ViewGroup rootView, AdapterConfig placeholderListener) {
        placeholderObserver = new AdapterPlayer(rootView, placeholderListener);
        this.placeholderListener = placeholderListener;
    }

    /**
     * removePlaceholder only reaches the script if jsReady is still set. The WebView is detached
     * from its parent and dropped, so getMelsadexJavascriptInterface returns null afterwards.
     */
    @Override
    public void release() {
        super.release();

        removePlaceholder();
        adSlotNotified = false;
        insertPending = false;
        webViewProxy.clean();
        noSlotAvailable = false;
        showPlaceholderOnInsert = false;
        placeholderListener = null;
        placeholderUpdated = false;
        placeholderWidth = 0;
        placeholderHeight = 0;
        placeholderTop = 0;
        placeholderLeft = 0;
        hideAnimationListener = null;
        showAnimationListener = null;

        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView = null;
        }
        if (placeholderObserver != null) {
            placeholderObserver.release();
            placeholderObserver = null;
        }
    }

    public MelsadexObservableWebView.OnScrollChangedCallback getScrollListener() {
        return webViewProxy;
    }

    /**
     * Returns null before setupWebView or after release.
     */
    public MelsadexJavascriptInterface getMelsadexJavascriptInterface() {
        if (webView == null) {
            return null;
        }
        return webViewProxy;
    }

    public WebViewListener getWebViewClientListener() {
        return webViewProxy;
    }

    @Override
    public boolean isReady() {
        return placeholderUpdated;
    }

    @Override
    public void onScaleChanged() {
    }

    /**
     * A width change is used to detect rotation, and is ignored until the script is ready.
     */
    @Override
    public void onWidthChanged() {
        super.onWidthChanged();
        if (!jsReady) {
            return;
        }
        if (orientation != getOrientation()) {
            orientation = getOrientation();
            scheduleOrientationUpdate();
        }
    }

    /**
     * Reapplies the stored geometry minus the current scroll offset. Example: placeholderTop 1200
     * with scrollY 800 gives translationY 400.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (webView != null) {
            applyLayout(placeholderLeft, placeholderTop - webView.getScrollY(), placeholderWidth, placeholderHeight);
        }
    }

    /**
     * Relays a copy of each event to primaryContainer and records the down position for
     * onTouchEvent. Returning super's result leaves interception to the parent class.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(configuration != null && primaryContainer != null){
            MotionEvent newEvent = MotionEvent.obtain(event);
            int[] viewLocation = new int[2];
            primaryContainer.getLocationOnScreen(viewLocation);
            // The copy keeps X, and Y is rebased on primaryContainer's top edge on screen.
            newEvent.setLocation(event.getX(),newEvent.getRawY()-viewLocation[1]);
            primaryContainer.onTouchEvent(newEvent);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Sends the max height first, then replays a queued insert now that proxy calls go through.
     */
    @Override
    public void onJsReady() {
        jsReady = true;

        Logger.debug(TAG, "onJsReady");
        updateMaxHeight();
        if (insertPending) {
            Logger.debug(TAG, "insertPlaceholder");
            insertOrUpdatePlaceholder();
        }
    }

    /**
     * Reports the error and then ends the ad, passing null to onAdFinished.
     */
    @Override
    public void onNoSlotAvailable() {
        noSlotAvailable = true;
        if (layoutListener != null) {
            layoutListener.onError(MelsadexError.NoSlotAvailable);
        }
        if (layoutListener != null) {
            layoutListener.onAdFinished(null);
        }
    }

    /**
     * The script has begun hiding. The native collapse runs only when the view is taller than one
     * pixel. super.animateCollapse is called because this class's override would go back to the
     * script. The wrapper reads hideAnimationListener when the animation runs, so it sees the
     * listener that animateCollapse stored after calling hidePlaceholder.
     */
    @Override
    public void onPlaceholderStartHide() {

        if (getHeight() <= 1) {
            Logger.debug(TAG, "onPlaceholderStartHide no need to call expand");
            return;
        }
        super.animateCollapse(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAnimationListener != null) {
                    hideAnimationListener.onAnimationEnd(animation);
                }
                hideAnimationListener = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (hideAnimationListener != null) {
                    hideAnimationListener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (hideAnimationListener != null) {
                    hideAnimationListener.onAnimationStart(animation);
                }
            }
        });
    }

    /**
     * The media container is made visible before the height check. Only a collapsed view, at one
     * pixel or less, is expanded, using super.animateExpand to avoid another round trip to the
     * script.
     */
    @Override
    public void onPlaceholderStartShow() {
        if (mediaContainer == null) {
            return;
        }

        mediaContainer.setVisibility(View.VISIBLE);


        if (getHeight() > 1) {
            Logger.debug(TAG, "onPlaceholderStartShow no need to call expand");
            return;
        }
        super.animateExpand(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (showAnimationListener != null) {
                    showAnimationListener.onAnimationEnd(animation);
                }
                showAnimationListener = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (showAnimationListener != null) {
                    showAnimationListener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (showAnimationListener != null) {
                    showAnimationListener.onAnimationStart(animation);
                }
            }
        });
    }

    /**
     * Stores the reported geometry. A height of 0 becomes 1, matching the one-pixel collapsed
     * height that the start-show and start-hide callbacks test.
     */
    @Override
    public void onPlaceholderUpdated(int left, int top, int width, int height) {
        Logger.verbose(TAG, "onPlaceholderUpdated left:" + Integer.toString(left) + " top: " + top + " width: " + width + " height: " + height + " requestShow? " + showPlaceholderOnInsert);

        placeholderHeight = height;
        placeholderLeft = left;
        placeholderTop = top;
        placeholderWidth = width;

        if (placeholderHeight == 0) {
            placeholderHeight = 1;
        }

        updateGradientWidths();

        // On the first update the view is only added; onAttachedToWindow then applies the stored
        // geometry. Later updates move the attached view in place.
        if (getParent() == null) {
            Logger.debug(TAG, "onPlaceholderUpdated: addView");
            ViewGroup fatherViewGroup = findContainer(webView);
            if (fatherViewGroup != null) {
                fatherViewGroup.addView(this);
            } else {
                Logger.logError(TAG, "onPlaceholderUpdated: Unable to add Ad View to the layout. Is there any FrameLayout as a parent of the WebView ?");
            }
            requestLayout();
        } else {
            applyLayout(left, top, width, placeholderHeight);
        }

        // jsReady is true by now, so this animateExpand reaches the script through
        // showPlaceholder.
        if (showPlaceholderOnInsert) {
            Logger.debug(TAG, "mRequestShowPlaceholderOnInsert");
            showPlaceholderOnInsert = false;
            animateExpand(showAnimationListener);
        }

        if (placeholderListener != null) {
            placeholderListener.onPositionChanged();
        }

        if (layoutListener != null && !adSlotNotified) {
            layoutListener.onPlaceholderReady();
            adSlotNotified = true;
        }

        // Set last, so that insertOrUpdatePlaceholder switches to updates only after a full update
        // has run.
        placeholderUpdated = true;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * ACTION_DOWN is consumed so that move events follow. A move is relayed to primaryContainer,
     * returning false, or else turned into WebView scrolling.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if(configuration != null && primaryContainer != null){
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    int[] viewLocation = new int[2];
                    primaryContainer.getLocationOnScreen(viewLocation);
                    newEvent.setLocation(newEvent.getX(),newEvent.getRawY()-viewLocation[1]);
                    primaryContainer.onTouchEvent(newEvent);
                    return false;
                }

                if (webView != null) {
                    // Distance from the down position: starting at 500 and now at 450 gives 50,
                    // which scrolls the page down 50.
                    int deltaY = (int) (((int) touchStartY) - event.getY());

                    // Clamps so scrollY never goes below zero: with scrollY 20 and deltaY -60,
                    // deltaY becomes -20.
                    if (webView.getScrollY() + deltaY < 0) {
                        deltaY = -webView.getScrollY();
                    }

                    webView.scrollBy(0, deltaY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                return false;
        }
        return true;
    }

    /**
     * A new page invalidates the slot. The view is reset with a non-manual hide and detached, so
     * the next onPlaceholderUpdated re-adds it through findContainer.
     */
    @Override
    public void onUrlChanged() {
        reset(false);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Follows page scrolling by setting vertical position through translation and changing only
     * the left margin.
     */
    @Override
    public void onWebViewScroll(int left, int top, int width, int height) {
        setTranslationY(top);

        ViewGroup.MarginLayoutParams layoutParams = getMarginLayoutParams();
        layoutParams.setMargins(left, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        setLayoutParams(layoutParams);

        if (placeholderListener != null) {
            placeholderListener.onPositionChanged();
        }
    }

    /**
     * Clears per-ad flags and listeners but keeps placeholderUpdated and the stored geometry. A
     * non-manual reset also hides the placeholder at once through the script.
     */
    @Override
    public void reset(boolean manual) {
        super.reset(manual);
        Logger.debug(TAG, "resetView");

        adSlotNotified = false;
        insertPending = false;
        noSlotAvailable = false;

        hideAnimationListener = null;
        showAnimationListener = null;

        if (!manual) {
            hidePlaceholder(false);
        }
    }

    @Override
    public void setRatio(float ratio) {
        super.setRatio(ratio);
        webViewProxy.setRatio(ratio, (int) (getHeaderFooterHeight() / density));

    }

    /**
     * The logo is sized from the media height computed in the last applyLayout.
     */
    @Override
    public void updateLayout(@Nullable View view) {
        if (webView != null) {
            overlayHeight = webView.getHeight();
        }

        if (brandLogo != null) {
            brandLogo.setContainerHeight(mediaContainerOptimalHeight);
        }
    }

    /**
     * The native collapse starts later from onPlaceholderStartHide, which reads the listener
     * stored here.
     */
    @Override
    public void animateCollapse(Animation.AnimationListener animationListener) {
        hidePlaceholder(true);
        hideAnimationListener = animationListener;
    }

    /**
     * The native expand starts from onPlaceholderStartShow, which forwards to the listener stored
     * here.
     */
    @Override
    public void animateExpand(Animation.AnimationListener animationListener) {
        showPlaceholder(true);
        showAnimationListener = animationListener;
    }
}
