/*
 * A WebView that reports each scroll change to one optional callback. The callback can be set or
 * replaced at any time, and passing null stops the reports.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MelsadexObservableWebView
    extends WebView {

  private OnScrollChangedCallback onScrollChangedCallback;

  public MelsadexObservableWebView(Context context, AttributeSet attrs) {
    // Both constructors build the WebView on the application context instead of the context passed
    // in.
    super(context.getApplicationContext(), attrs);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // The callback runs after the view's own scroll handling and gets only the new origin; the old
    // coordinates are dropped.
    if (onScrollChangedCallback != null) onScrollChangedCallback.onScroll(l, t);
  }


  public OnScrollChangedCallback getOnScrollChangedCallback() {
    return onScrollChangedCallback;
  }

  public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
    this.onScrollChangedCallback = onScrollChangedCallback;
  }

  public static interface OnScrollChangedCallback {
    /**
     * Called after the web view has scrolled.
     *
     * @param scrollX The new horizontal scroll origin.
     * @param scrollY The new vertical scroll origin.
     */
    void onScroll(int scrollX, int scrollY);
  }

  public MelsadexObservableWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context.getApplicationContext(), attrs, defStyle);
  }
}
