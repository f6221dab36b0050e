// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A banner view that never fills: loadAd reports no fill to the listener. */
public abstract class BaseAdView extends ViewGroup {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;

    public BaseAdView(@NonNull Context context) { super(context); }
    public BaseAdView(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); }

    public void loadAd(@NonNull AdRequest request) {
        loading = true;
        NoFill.post(() -> {
            loading = false;
            if (adListener != null) adListener.onAdFailedToLoad(NoFill.error());
        });
    }

    public boolean isLoading() { return loading; }
    public void destroy() { adListener = null; }
    public void pause() {}
    public void resume() {}

    public void setAdUnitId(String id) { adUnitId = id; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdSize(AdSize size) { adSize = size; }
    public AdSize getAdSize() { return adSize; }
    public void setAdListener(@Nullable AdListener listener) { adListener = listener; }
    @Nullable public AdListener getAdListener() { return adListener; }
    @Nullable public ResponseInfo getResponseInfo() { return null; }
    @NonNull public VideoController getVideoController() { return new VideoController(); }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int w, int h) {
        // Always measures zero by zero in this stub, so the view takes no space; the SDK view
        // measures to its ad size.
        setMeasuredDimension(0, 0);
    }
}
