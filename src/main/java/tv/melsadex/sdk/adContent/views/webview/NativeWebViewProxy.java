/*
 * Links an ad view to a placeholder in the publisher's web page. setup adds this object to the web
 * view as the JavaScript interface, installs a web view client and a scroll callback, and, after
 * every page load, the script is injected; it defines window.melsadexProxy and calls onReady. The
 * placeholder methods then drive that script through call(), and the script answers through the
 * JavaScript callbacks, which are posted to the main thread. There the last reported position is
 * stored in CSS pixels and sent to the listener in view pixels, shifted by the web view's scroll.
 * clean undoes setup and drops the listener.
 */
package tv.melsadex.sdk.adContent.views.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import logging.Logger;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;
import tv.melsadex.sdk.publisher.WebViewListener;

/**
 * Bridge between an ad view and the publisher's page: a script injected into the page opens a
 * placeholder after the element whose id is the selector, and reports its position; the ad view
 * is laid over it. Page sizes are CSS pixels; the listener gets view pixels.
 */
public class NativeWebViewProxy implements MelsadexJavascriptInterface, WebViewListener,
        MelsadexObservableWebView.OnScrollChangedCallback {

    private static final String TAG = NativeWebViewProxy.class.getSimpleName();

    /**
     * The page side. It defines window.melsadexProxy once per page and then reports ready.
     */
    private static final String SCRIPT = "(function(){"
            + "var sdk=window." + NAME + ";if(!sdk)return;"
            + "if(!window.melsadexProxy){var slot=null,maxH=0,ratio=16/9,extra=0,shown=false;"
            + "function report(){if(!slot)return;var r=slot.getBoundingClientRect();"
            + "sdk.onPlaceholderUpdated(r.left+window.scrollX,r.top+window.scrollY,r.width,r.height);}"
            + "function height(){var h=slot.offsetWidth/ratio+extra;return maxH>0?Math.min(h,maxH):h;}"
            + "function resize(d){slot.style.transition='height '+d+'ms';"
            + "slot.style.height=(shown?height():0)+'px';setTimeout(report,d);}"
            + "window.melsadexProxy={"
            + "insert:function(id){var t=document.getElementById(id);if(!t){sdk.onNoSlot();return;}"
            + "if(!slot){slot=document.createElement('div');"
            + "slot.style.cssText='display:block;width:100%;height:0;overflow:hidden';"
            + "t.parentNode.insertBefore(slot,t.nextSibling);}report();},"
            + "update:function(e){extra=e;if(slot)resize(0);},"
            + "show:function(d){if(!slot)return;shown=true;sdk.onStartShow();resize(d);},"
            + "hide:function(d){if(!slot)return;shown=false;sdk.onStartHide();resize(d);},"
            + "remove:function(){if(slot&&slot.parentNode)slot.parentNode.removeChild(slot);slot=null;shown=false;},"
            + "setMaxHeight:function(h){maxH=h;},"
            + "setRatio:function(r,e){ratio=r;extra=e;if(slot)resize(0);}};}"
            + "sdk.onReady();})();";

    /**
     * Callbacks from the page arrive on the web view's bridge thread; posting here keeps the
     * position fields and the listener on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Null after clean, which makes every later call a no-op.
     */
    @Nullable
    private WebView webView;
    /**
     * Factor from CSS pixels to view pixels, read from the ad view's resources.
     */
    private final float density;
    @Nullable
    private final WebViewClient clientListener;
    @Nullable
    private NativeViewProxyListener proxyListener;
    /**
     * Used as an element id: the script looks it up with getElementById.
     */
    private String selector;

    /**
     * Last placeholder position reported by the page, in CSS pixels.
     */
    private float pageLeft;
    private float pageTop;
    private float pageWidth;
    private float pageHeight;
    /**
     * False until the page reports a position, and again after removal, a new page or clean;
     * dispatchPosition sends nothing while it is false.
     */
    private boolean hasPosition;

    /**
     * The constructor only stores values; the web view is not touched until setup.
     */
    public NativeWebViewProxy(@Nullable WebView webView, View adView,
            @Nullable MelsadexConfiguration configuration, @Nullable WebViewClient clientListener) {
        this.webView = webView;
        this.density = adView.getResources().getDisplayMetrics().density;
        this.clientListener = clientListener;
    }

    public void setProxyListener(@Nullable NativeViewProxyListener proxyListener) {
        this.proxyListener = proxyListener;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    /**
     * Hooks the proxy into the web view and reloads the shown page, if any, so its script sees the proxy.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setup() {
        if (webView == null) {
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, NAME);
        // The replaced client forwards to the publisher's client and sends page events back to
        // this object.
        webView.setWebViewClient(new MelsadexWebViewClient(this, clientListener));
        if (webView instanceof MelsadexObservableWebView) {
            ((MelsadexObservableWebView) webView).setOnScrollChangedCallback(this);
        }
        // The interface is not visible to a page already loaded, so the page is loaded again; its
        // finished load then injects the script.
        if (webView.getUrl() != null) {
            webView.reload();
        }
    }

    public void insertPlaceholder() {
        if (selector == null) {
            // With no selector the answer is still posted, so the listener hears of it on the main
            // thread, as it would from the page's own onNoSlot.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (proxyListener != null) proxyListener.onNoSlotAvailable();
                }
            });
            return;
        }
        // The script adds an empty, zero-height div right after the element and reports its
        // position, or reports no slot if no element has that id; a second insert keeps the
        // existing div.
        call("insert(" + quote(selector) + ")");
    }

    /**
     * @param extraHeight CSS pixels the ad adds under the media (label, credits).
     */
    public void updatePlaceholder(int extraHeight) {
        // The script stores the extra height and, if a slot exists, resizes it at once with no
        // transition.
        call("update(" + extraHeight + ")");
    }

    public void showPlaceholder(int durationMs) {
        // The slot grows to its width divided by the ratio plus the extra height, capped by the
        // maximum height, over the given time; the position is reported when the time is up. For
        // example, width 360, ratio 16/9 and extra 40 give 242.5, or 200 with a maximum of 200.
        call("show(" + durationMs + ")");
    }

    public void hidePlaceholder(int durationMs) {
        call("hide(" + durationMs + ")");
    }

    public void removePlaceholder() {
        // Cleared here so no stale position is sent after the slot is gone.
        hasPosition = false;
        call("remove()");
    }

    public void setMaxHeight(int maxHeight) {
        // A value of zero or less means no cap; the cap applies from the next resize.
        call("setMaxHeight(" + maxHeight + ")");
    }

    public void setRatio(float ratio, int extraHeight) {
        // Unlike setMaxHeight, this resizes an existing slot at once.
        call("setRatio(" + ratio + "," + extraHeight + ")");
    }

    /**
     * Unhooks the proxy; the web view gets the publisher's client back.
     */
    public void clean() {
        if (webView != null) {
            webView.removeJavascriptInterface(NAME);
            // Falls back to a plain WebViewClient when no publisher client was given.
            webView.setWebViewClient(clientListener != null ? clientListener : new WebViewClient());
            if (webView instanceof MelsadexObservableWebView) {
                ((MelsadexObservableWebView) webView).setOnScrollChangedCallback(null);
            }
        }
        // Drops callbacks already queued so none reach a listener after clean.
        mainHandler.removeCallbacksAndMessages(null);
        proxyListener = null;
        webView = null;
        hasPosition = false;
    }

    private void injectScript() {
        if (webView != null) {
            // If the proxy object already exists on the page, the script keeps it and its slot,
            // and only calls onReady again.
            webView.evaluateJavascript(SCRIPT, null);
        }
    }

    private void call(String function) {
        if (webView == null) {
            return;
        }
        Logger.verbose(TAG, "call " + function);
        // The guard makes a call made before the script is injected do nothing instead of raising
        // a script error.
        webView.evaluateJavascript("window.melsadexProxy&&window.melsadexProxy." + function + ";", null);
    }

    private static String quote(String value) {
        // Backslashes are escaped before quotes, or the backslash added for a quote would be
        // doubled again; a'b becomes 'a\'b'.
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    private void runOnMain(Runnable runnable) {
        // Always posts, even on the main thread, so the runnable runs later.
        mainHandler.post(runnable);
    }

    private int toView(float cssPixels) {
        // For example, 100 CSS pixels at density 2.75 give 275 view pixels.
        return Math.round(cssPixels * density);
    }

    /**
     * The placeholder's position in view pixels, relative to the web view's scrolled origin.
     */
    private void dispatchPosition(boolean scrolled) {
        if (!hasPosition || webView == null || proxyListener == null) {
            return;
        }
        // The page reports document coordinates; subtracting the web view's scroll gives a
        // position in the visible area, for example top 500 at density 2 with a scroll of 300
        // gives 700.
        int left = toView(pageLeft) - webView.getScrollX();
        int top = toView(pageTop) - webView.getScrollY();
        // The same numbers go to one of two callbacks, depending on whether a scroll caused the
        // update.
        if (scrolled) {
            proxyListener.onWebViewScroll(left, top, toView(pageWidth), toView(pageHeight));
        } else {
            proxyListener.onPlaceholderUpdated(left, top, toView(pageWidth), toView(pageHeight));
        }
    }

    // Page script callbacks: they come on the web view's bridge thread.

    @JavascriptInterface
    @Override
    public void onReady() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (proxyListener != null) proxyListener.onJsReady();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onNoSlot() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (proxyListener != null) proxyListener.onNoSlotAvailable();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onStartShow() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (proxyListener != null) proxyListener.onPlaceholderStartShow();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onStartHide() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (proxyListener != null) proxyListener.onPlaceholderStartHide();
            }
        });
    }

    @JavascriptInterface
    @Override
    public void onPlaceholderUpdated(final float left, final float top, final float width, final float height) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Stored before dispatching so later scrolls and zoom changes can recompute from
                // the last report.
                pageLeft = left;
                pageTop = top;
                pageWidth = width;
                pageHeight = height;
                hasPosition = true;
                dispatchPosition(false);
            }
        });
    }

    // Web view callbacks.

    @Override
    public void onPageStarted(WebView webView, String url) {
        // A new page has no slot, so the old position is dropped before the listener is told.
        hasPosition = false;
        if (proxyListener != null) {
            proxyListener.onUrlChanged();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // Each finished load needs the script again, since a new page does not have it.
        injectScript();
    }

    @Override
    public void onScaleChanged() {
        if (proxyListener != null) {
            proxyListener.onScaleChanged();
        }
        // Resends the last position with the current scroll; the page reports again only when the
        // script runs report.
        dispatchPosition(false);
    }

    @Override
    public void shouldOverrideUrlLoading(WebView webView, String url) {
        // Only logs the URL.
        Logger.debug(TAG, "shouldOverrideUrlLoading " + url);
    }

    @Override
    public void onScroll(int scrollX, int scrollY) {
        // The offsets given are not used; dispatchPosition reads the scroll from the web view.
        dispatchPosition(true);
    }
}
