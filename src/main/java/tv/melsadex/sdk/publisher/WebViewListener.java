/*
 * Callbacks for WebView page start and finish, scale changes and URL-loading overrides.
 */
package tv.melsadex.sdk.publisher;

import android.webkit.WebView;

public interface WebViewListener {

    void onPageStarted(WebView webView, String url);
    void onPageFinished(WebView webView, String url);
    void onScaleChanged();
    void shouldOverrideUrlLoading(WebView webView, String url);
}
