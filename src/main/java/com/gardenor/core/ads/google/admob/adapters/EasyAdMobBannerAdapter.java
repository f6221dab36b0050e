/*
 * Loads AdMob banners into an AdView and reports the results to an EasyBannerListener; one shared
 * INSTANCE is exposed. loadBanner sets the unit id on a view that has none. If the view already
 * has a different id, it swaps in a fresh AdView. It then attaches a listener that posts load,
 * failure and open events to the main thread, and finally posts visibility and the load request to
 * the main thread. closeBanner detaches the SDK listener and re-inserts the view at its position.
 */
package com.gardenor.core.ads.google.admob.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.gardenor.core.ads.google.EmptyAdListener;
import com.gardenor.core.ads.google.GoogleUtils;
import com.gardenor.core.ads.google.admob.exceptions.EasyAdMobException;
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs;
import com.gardenor.core.ads.interfaces.EasyBannerAdapter;
import com.gardenor.core.ads.interfaces.EasyBannerListener;
import com.gardenor.util.thread.ThreadUtil;

public class EasyAdMobBannerAdapter extends EasyBannerAdapter<AdView, EasyAdMobArgs> {

    public static final EasyAdMobBannerAdapter INSTANCE = new EasyAdMobBannerAdapter();

    protected EasyAdMobBannerAdapter() {
        super(AdView.class, EasyAdMobArgs.class);
    }

    @Override
    public void closeBanner(AdView bannerAdView) {
        super.closeBanner(bannerAdView);
        // After this, later SDK events on this view no longer reach the listener set in
        // loadBanner.
        bannerAdView.setAdListener(EmptyAdListener.INSTANCE);

        ViewGroup parent;
        ViewParent viewParent = bannerAdView.getParent();
        if (viewParent instanceof ViewGroup) {
            parent = (ViewGroup) viewParent;
            // The same view is removed and added back at the same index, so sibling order in the
            // parent is unchanged.
            int index = parent.indexOfChild(bannerAdView);
            if (index >= 0) {
                parent.removeViewAt(index);
                parent.addView(bannerAdView, index);
            }
        }

    }

    @Override
    public void loadBanner(@NonNull AdView bannerAdView, @NonNull EasyAdMobArgs args, EasyBannerListener listener) {

        // An AdView's unit id can be set only once, which is why a changed id needs a new AdView
        // instead of another setAdUnitId call.
        if (!GoogleUtils.hasUnitId(bannerAdView)) {
            bannerAdView.setAdUnitId(args.getUnitId());
        } else {
            // Check if unit id changed
            if (args.getUnitId() != null && !args.getUnitId().equals(bannerAdView.getAdUnitId())) {
                // The replacement copies ad size and layout params from the old view so it fills
                // the same space.
                AdView newBannerAdView = new AdView(bannerAdView.getContext());
                // Set admob unit id
                newBannerAdView.setAdUnitId(args.getUnitId());
                newBannerAdView.setAdSize(bannerAdView.getAdSize());
                // Set size
                newBannerAdView.setLayoutParams(bannerAdView.getLayoutParams());
                // Replace old AdView by a new one
                ViewParent parent = bannerAdView.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup container = ((ViewGroup) parent);
                    int index = container.indexOfChild(bannerAdView);
                    // The index is taken before insertion: with the old view at 2, the new view
                    // goes to 2, the old one shifts to 3 and is then removed.
                    container.addView(newBannerAdView, index);
                    container.removeView(bannerAdView);
                }

                // If the old view had no ViewGroup parent, the new view is attached nowhere but is
                // still loaded below.
                bannerAdView = newBannerAdView;
            }
        }

        // An effectively final copy is needed for the lambdas, since bannerAdView may have been
        // reassigned.
        AdView adView = bannerAdView;
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // Call onAdFailedToLoad in UI thread
                ThreadUtil.postInMainThread(() -> {
                    // A failed banner is hidden whether or not a listener is set.
                    adView.setVisibility(View.GONE);
                    if (listener != null) {
                        // No-fill is not reported as an error, but onNoBannerToLoad follows every
                        // failure.
                        if (adError.getCode() != AdRequest.ERROR_CODE_NO_FILL) {
                            listener.onBannerError(adView, new EasyAdMobException(adError.getCode()));
                        }
                        listener.onNoBannerToLoad(adView);
                    }
                });
            }

            @Override
            public void onAdLoaded() {
                // Call onAdLoaded in UI thread
                ThreadUtil.postInMainThread(() -> {
                    if (listener != null) {
                        listener.onBannerLoaded(adView);
                    }
                });
            }

            @Override
            public void onAdOpened() {
                // Call onBannerClicked in UI thread
                ThreadUtil.postInMainThread(() -> {
                    if (listener != null) {
                        listener.onBannerClicked(adView);
                    }
                });
            }
        });

        // Make the banner visible and load the ad in UI thread
        ThreadUtil.postInMainThread(() -> {
            // The view is made visible before the request; on failure the callback above hides it
            // again.
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(args.getAdRequest());
        });
    }

    @Override
    public void onDestroy(AdView adView) {
        GoogleUtils.cleanup(adView);
    }

}
