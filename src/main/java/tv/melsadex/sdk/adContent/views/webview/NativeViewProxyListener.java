package tv.melsadex.sdk.adContent.views.webview;

/**
 * What the page's placeholder reports, in view pixels relative to the web view.
 */
public interface NativeViewProxyListener {

    /** The page script is loaded: placeholder calls can be made. */
    void onJsReady();

    /** The page has no element for the ad's selector. */
    void onNoSlotAvailable();

    void onPlaceholderStartShow();

    void onPlaceholderStartHide();

    void onPlaceholderUpdated(int left, int top, int width, int height);

    /** The web view started loading another page: the placeholder is gone. */
    void onUrlChanged();

    void onWebViewScroll(int left, int top, int width, int height);

    /** The page's zoom changed. */
    void onScaleChanged();
}
