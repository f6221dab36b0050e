package tv.melsadex.sdk.adContent.views.webview;

/**
 * Calls the page script makes back into the SDK. Sizes are CSS pixels in page coordinates.
 */
public interface MelsadexJavascriptInterface {

    /** Name under which the interface is added to the web view. */
    String NAME = "MelsadexSdk";

    void onReady();

    void onNoSlot();

    void onStartShow();

    void onStartHide();

    void onPlaceholderUpdated(float left, float top, float width, float height);
}
