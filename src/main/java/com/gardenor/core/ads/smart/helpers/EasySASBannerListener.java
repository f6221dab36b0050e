package com.gardenor.core.ads.smart.helpers;

import com.smartadserver.android.library.ui.SASBannerView;

/**
 * A banner listener that hears only the load outcome; the other banner events are ignored.
 */
public abstract class EasySASBannerListener implements SASBannerView.BannerListener {

    @Override
    public void onBannerAdClicked(SASBannerView bannerView) {
    }

    @Override
    public void onBannerAdExpanded(SASBannerView bannerView) {
    }

    @Override
    public void onBannerAdCollapsed(SASBannerView bannerView) {
    }

    @Override
    public void onBannerAdClosed(SASBannerView bannerView) {
    }

    @Override
    public void onBannerAdResized(SASBannerView bannerView) {
    }

    @Override
    public void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent) {
    }
}
