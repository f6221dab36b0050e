// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.model.SASAdElement;

public class SASBannerView extends SASAdView {
    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement adElement);
        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);
        void onBannerAdClicked(SASBannerView bannerView);
        void onBannerAdExpanded(SASBannerView bannerView);
        void onBannerAdCollapsed(SASBannerView bannerView);
        void onBannerAdClosed(SASBannerView bannerView);
        void onBannerAdResized(SASBannerView bannerView);
        void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent);
    }

    private BannerListener bannerListener;

    public SASBannerView(Context context) { super(context); }
    public SASBannerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setBannerListener(BannerListener l) { bannerListener = l; }
    public BannerListener getBannerListener() { return bannerListener; }

    /**
     * Only load failures reach the listener; no other callback fires in this stub, since no ad
     * ever loads.
     */
    @Override
    protected void onLoadFailed(Exception e) {
        if (bannerListener != null) bannerListener.onBannerAdFailedToLoad(this, e);
    }
}
