// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.controller.mraid.SASMRAIDController;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

/** An ad view that never receives an ad: each load reports SASNoAdToDeliverException. */
public abstract class SASAdView extends FrameLayout {
    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);
        void adLoadingFailed(Exception e);
    }

    protected SASAdElement mCurrentAdElement;
    protected SASAdViewController mAdViewController = new SASAdViewController();
    protected SASCloseButton closeButton = new SASCloseButton();
    private final SASMRAIDController mraidController = new SASMRAIDController();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SASAdView(Context context) { super(context); }
    public SASAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void loadAd(SASAdPlacement placement) {
        loadAd(placement, null);
    }

    /**
     * Requests nothing: the current element is cleared, and SASNoAdToDeliverException goes to the
     * handler first and then to onLoadFailed, on the main thread (at once when already on it).
     */
    public void loadAd(SASAdPlacement placement, AdResponseHandler handler) {
        executeOnUIThread(() -> {
            mCurrentAdElement = null;
            Exception e = new SASNoAdToDeliverException("No ad for " + placement);
            if (handler != null) handler.adLoadingFailed(e);
            onLoadFailed(e);
        });
    }

    /** Tells the view's own listener; subclasses hook it. */
    protected void onLoadFailed(Exception e) {}

    public SASAdElement getCurrentAdElement() { return mCurrentAdElement; }

    public void executeOnUIThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }

    public void reset() { mCurrentAdElement = null; }
    public void onDestroy() { mCurrentAdElement = null; }

    public void open(String url) {
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
        }
    }

    /**
     * These do nothing here, so collapse, close and impression pixels have no effect.
     */
    public void beforeOpen() {}
    public void markAdOpened() {}
    public void fireImpressionPixels() {}
    public void collapse() {}
    public void dismissStickyMode(boolean animated) {}
    public void setCloseButtonAppearanceDelay(int ms) {}
    public SASMRAIDController getMRAIDController() { return mraidController; }
    public void addCloseButton(View.OnClickListener l) {}
    public void addCloseArea(View.OnClickListener l) {}
    protected View.OnClickListener getDispatchClickListener(View.OnClickListener l) { return l; }
    public void closeImpl() {}
}
