/*
 * Routes each WebView callback either to an external client passed in at construction or to the
 * default WebViewClient behaviour. Alongside that, it feeds a WebViewListener the page lifecycle
 * events it tracks. Both collaborators are fixed in the constructor and may be null, and every use
 * is guarded, so a null one simply skips its branch. The attached flag is separate state kept for
 * the owner: it is only set and returned here and never consulted by any callback.
 */
package tv.melsadex.sdk.adContent.views.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.melsadex.sdk.publisher.WebViewListener;

/**
 * Wraps an optional external client. The Melsadex listener only observes page start/finish, scale
 * changes and URL overrides. For most callbacks, a non-null external client replaces the default
 * WebViewClient behaviour rather than adding to it.
 */
public class MelsadexWebViewClient extends WebViewClient {
  private static final String LOG_TAG = MelsadexWebViewClient.class.getSimpleName();
  /**
   * Null is allowed; each callback checks it before notifying, so a missing listener just drops
   * those notifications.
   */
  private WebViewListener mWebViewStateListener;
  private WebViewClient mExternalWebViewClient;
  /**
   * Written only through setIsAttached and read only through isAttached.
   */
  private boolean mIsAttached;

  /**
   * Stores both references as given. There are no setters for the listener or the external client,
   * so they cannot change after construction.
   */
  public MelsadexWebViewClient(WebViewListener listener, WebViewClient webViewClient) {
    mWebViewStateListener = listener;
    mExternalWebViewClient = webViewClient;
  }

  @Override
  public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    // When an external client exists it fully takes over, and the default history handling runs
    // only when none was passed.
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.doUpdateVisitedHistory(view, url, isReload);
    } else {
      super.doUpdateVisitedHistory(view, url, isReload);
    }
  }

  public boolean isAttached() {
    return mIsAttached;
  }

  @Override
  public void onFormResubmission(WebView view, Message dontResend, Message resend) {
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onFormResubmission(view, dontResend, resend);
    } else {
      super.onFormResubmission(view, dontResend, resend);
    }
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    // Unlike most callbacks, the default runs first and the external client is called in addition
    // rather than instead of it.
    super.onLoadResource(view, url);
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onLoadResource(view, url);
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // The listener hears of the finished page before the external client, and the default handler
    // runs last whether or not an external client exists.
    if (mWebViewStateListener != null) {
      mWebViewStateListener.onPageFinished(view, url);
    }
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onPageFinished(view, url);
    }
    super.onPageFinished(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // The order is the reverse of onPageFinished: the default runs first, then the listener, then
    // the external client.
    super.onPageStarted(view, url, favicon);
    if (mWebViewStateListener != null) {
      mWebViewStateListener.onPageStarted(view, url);
    }
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onPageStarted(view, url, favicon);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onReceivedClientCertRequest(view, request);
    } else {
      super.onReceivedClientCertRequest(view, request);
    }
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
    } else {
      super.onReceivedError(view, errorCode, description, failingUrl);
    }
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
      String realm) {
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    } else {
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  @Override
  public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onReceivedLoginRequest(view, realm, account, args);
    } else {
      super.onReceivedLoginRequest(view, realm, account, args);
    }
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // With an external client, deciding whether to proceed or cancel through the handler is left
    // entirely to it; the default handling applies only without one.
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onReceivedSslError(view, handler, error);
    } else {
      super.onReceivedSslError(view, handler, error);
    }
  }

  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale) {
    if (mWebViewStateListener != null) {
      // The listener only learns that the scale changed; the old and new values go solely to the
      // external client or the default.
      mWebViewStateListener.onScaleChanged();
    }
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onScaleChanged(view, oldScale, newScale);
    } else {
      super.onScaleChanged(view, oldScale, newScale);
    }
  }

  @Deprecated
  @Override
  public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    } else {
      super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }
  }

  @Override
  public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    if (mExternalWebViewClient != null) {
      mExternalWebViewClient.onUnhandledKeyEvent(view, event);
    } else {
      super.onUnhandledKeyEvent(view, event);
    }
  }

  public void setIsAttached(boolean isAttached) {
    mIsAttached = isAttached;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    if (mExternalWebViewClient != null) {
      // The external client's result, including null for no interception, is returned unchanged,
      // and the default is not consulted.
      return mExternalWebViewClient.shouldInterceptRequest(view, url);
    }
    return super.shouldInterceptRequest(view, url);
  }

  @Override
  public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    if (mExternalWebViewClient != null) {
      return mExternalWebViewClient.shouldOverrideKeyEvent(view, event);
    }
    return super.shouldOverrideKeyEvent(view, event);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (mWebViewStateListener != null) {
      // The listener is told the URL before the decision, but it has no say in the returned value.
      mWebViewStateListener.shouldOverrideUrlLoading(view, url);
    }
    if (mExternalWebViewClient != null) {
      return mExternalWebViewClient.shouldOverrideUrlLoading(view, url);
    }
    // Without an external client this returns false, so the WebView loads the URL itself.
    return false;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    if (mExternalWebViewClient != null) {
      return mExternalWebViewClient.shouldInterceptRequest(view, request);
    }
    return super.shouldInterceptRequest(view, request);
  }

  /**
   * With an external client this overload notifies the listener itself. Without one, the default
   * forwards to the String overload above, which notifies it.
   */
  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    if (mExternalWebViewClient != null) {
      if (mWebViewStateListener != null) {
        // The request's Uri is converted to a string so the listener receives the same form as
        // from the String overload.
        mWebViewStateListener.shouldOverrideUrlLoading(view, request.getUrl().toString());
      }
      return mExternalWebViewClient.shouldOverrideUrlLoading(view, request);
    }
    return super.shouldOverrideUrlLoading(view, request);
  }
}
