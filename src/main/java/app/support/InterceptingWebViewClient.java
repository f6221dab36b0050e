/*
 * Funnels both the String-URL and the API 21 WebResourceRequest callbacks of WebViewClient into
 * two hooks, so a subclass handles each request once, whichever variant the WebView calls. The
 * overrides are final: subclasses implement handleUrl and may override interceptRequest.
 */
package app.support;

import android.annotation.TargetApi;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

public abstract class InterceptingWebViewClient
		extends WebViewClient
{
	@Override
	public final WebResourceResponse shouldInterceptRequest( WebView view, String url )
	{
		final Uri uri = url == null ? null : Uri.parse( url );

		// The URL-only callback carries no headers, so an empty map is passed.
		return interceptRequest( view, Collections.<String, String>emptyMap(), uri );
	}

	@Override
	public final boolean shouldOverrideUrlLoading( WebView view, String url )
	{
		return handleUrl( view, url == null ? null : Uri.parse( url ) );
	}

	@TargetApi(21)
	@Override
	public final WebResourceResponse shouldInterceptRequest( WebView view, WebResourceRequest request )
	{
		final Uri uri = request == null ? null : request.getUrl();

		// A null request gives an empty header map and a null Uri.
		return interceptRequest( view, request == null ? Collections.<String, String>emptyMap() : request.getRequestHeaders(), uri );
	}

	@TargetApi(21)
	@Override
	public final boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
	{
		return handleUrl( view, request == null ? null : request.getUrl() );
	}

	/**
	 * Returning null lets the WebView load the resource itself; override to supply a response.
	 */
	public WebResourceResponse interceptRequest( WebView view, Map<String, String> headers, Uri uri )
	{
		return null;
	}

	/**
	 * Returning true stops the WebView from loading the URL. The Uri may be null.
	 */
	public abstract boolean handleUrl( WebView view, Uri uri );
}
