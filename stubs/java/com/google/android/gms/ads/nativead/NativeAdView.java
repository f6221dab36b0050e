// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public final class NativeAdView extends FrameLayout {
    private NativeAd nativeAd;
    private View headline, body, cta, icon, image, advertiser, store, price, starRating;
    private MediaView media;

    public NativeAdView(Context context) { super(context); }
    public NativeAdView(Context context, @Nullable AttributeSet attrs) { super(context, attrs); }
    public NativeAdView(Context context, @Nullable AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * Here the ad and each asset view are only stored, whereas the SDK binds them so that clicks
     * and impressions are tracked.
     */
    public void setNativeAd(NativeAd ad) { nativeAd = ad; }
    public void destroy() { nativeAd = null; }

    public void setHeadlineView(View v) { headline = v; }
    public View getHeadlineView() { return headline; }
    public void setBodyView(View v) { body = v; }
    public View getBodyView() { return body; }
    public void setCallToActionView(View v) { cta = v; }
    public View getCallToActionView() { return cta; }
    public void setIconView(View v) { icon = v; }
    public View getIconView() { return icon; }
    public void setImageView(View v) { image = v; }
    public View getImageView() { return image; }
    public void setAdvertiserView(View v) { advertiser = v; }
    public View getAdvertiserView() { return advertiser; }
    public void setStoreView(View v) { store = v; }
    public View getStoreView() { return store; }
    public void setPriceView(View v) { price = v; }
    public View getPriceView() { return price; }
    public void setStarRatingView(View v) { starRating = v; }
    public View getStarRatingView() { return starRating; }
    public void setMediaView(MediaView v) { media = v; }
    public MediaView getMediaView() { return media; }
}
