/*
 * Native form of the Ad Manager args: carries NativeAdOptions, whether banners may be requested
 * alongside the native ad, and their sizes. The Builder collects native options and banner
 * settings, and build() creates the args, sets the Prebid adapter and then applies the Criteo flag
 * through the overridden withCriteo(boolean). That override registers Criteo bid units for the
 * native ad and, when banners are requested, for a banner and a pave size.
 */
package com.gardenor.core.ads.google.dfp.models;

import androidx.annotation.NonNull;

import com.criteo.publisher.model.BannerAdUnit;
import com.criteo.publisher.model.NativeAdUnit;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.gardenor.core.ads.interfaces.EasyNativeArgs;
import com.gardenor.core.ads.prebid.adapters.EasyPrebidAdapter;
import com.gardenor.util.collection.IterUtil;

import java.util.Arrays;

public class EasyDfpNativeArgs extends EasyDfpArgs implements EasyNativeArgs {
    public static class Builder extends EasyDfpArgs.Builder {
        private AdSize[] mBannerAdSizes;
        private NativeAdOptions.Builder mNativeAdOptionsBuilder;
        private boolean mRequestBanners;

        public Builder(String unitId) {
            super(unitId);
            mNativeAdOptionsBuilder = new NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(false);
        }

        /**
         * The declared return type is the base EasyDfpArgs.Builder, so native-only setters can't
         * be chained directly after this call without a cast; the args constructor copies the
         * stored array.
         */
        public EasyDfpArgs.Builder requestBanners(AdSize... sizes) {
            mRequestBanners = true;
            mBannerAdSizes = sizes;
            return this;
        }

        public EasyDfpNativeArgs.Builder setAdChoicesPlacement(@NativeAdOptions.AdChoicesPlacement int adChoicesPlacement) {
            mNativeAdOptionsBuilder.setAdChoicesPlacement(adChoicesPlacement);
            return this;
        }

        /**
         * Same effect as setMediaAspectRatio; the value is passed on as a media aspect ratio.
         */
        public EasyDfpNativeArgs.Builder setImageOrientation(int mediaAspectRatio) {
            return setMediaAspectRatio(mediaAspectRatio);
        }

        public EasyDfpNativeArgs.Builder setMediaAspectRatio(int mediaAspectRatio) {
            mNativeAdOptionsBuilder.setMediaAspectRatio(mediaAspectRatio);
            return this;
        }

        public EasyDfpNativeArgs.Builder setRequestMultipleImages(boolean requestMultipleImages) {
            mNativeAdOptionsBuilder.setRequestMultipleImages(requestMultipleImages);
            return this;
        }

        public EasyDfpNativeArgs.Builder setStartVideoMuted(boolean muted) {
            mNativeAdOptionsBuilder.setVideoOptions(new VideoOptions.Builder()
                    .setStartMuted(muted)
                    .build());
            return this;
        }

        @Override
        public EasyDfpNativeArgs build() {
            return new EasyDfpNativeArgs(mUnitId, mAdRequestBuilder, mNativeAdOptionsBuilder.build(), mRequestBanners, mBannerAdSizes)
                    .prebidAdapter(mPrebidAdapter)
                    .withCriteo(mCriteoEnabled);
        }

        @Override
        public EasyDfpNativeArgs.Builder setPrebidAdapter(EasyPrebidAdapter prebidAdapter) {
            // The cast holds because the base method returns this, which is this native Builder.
            return (EasyDfpNativeArgs.Builder) super.setPrebidAdapter(prebidAdapter);
        }
    }

    private AdSize[] mBannerAdSizes;
    @NonNull
    private NativeAdOptions mNativeAdOptions;
    private boolean mRequestBanners;

    public EasyDfpNativeArgs(String unitId, AdManagerAdRequest.Builder adRequestBuilder, @NonNull NativeAdOptions nativeAdOptions, boolean requestBanners, AdSize[] bannerAdSizes) {
        super(unitId, adRequestBuilder);
        this.mNativeAdOptions = nativeAdOptions;
        this.mRequestBanners = requestBanners;
        // A null array stays null; otherwise the args take a copy, so later changes to the
        // caller's array don't reach them.
        this.mBannerAdSizes = bannerAdSizes == null ? null : Arrays.copyOf(bannerAdSizes, bannerAdSizes.length);
    }

    public AdSize[] getBannerAdSizes() {
        return mBannerAdSizes;
    }

    @NonNull
    public NativeAdOptions getNativeAdOptions() {
        return mNativeAdOptions;
    }

    public boolean requestBanners() {
        return mRequestBanners;
    }

    @NonNull
    @Override
    public String toString() {
        return "EasyDfpNativeArgs{" +
                "mRequestBanners=" + mRequestBanners +
                ", mBannerAdSizes=" + Arrays.toString(mBannerAdSizes) +
                ", mAdUnitId='" + mAdUnitId + '\'' +
                ", mAdSizes=" + mAdSizes +
                '}';
    }

    @Override
    public EasyDfpNativeArgs prebidAdapter(EasyPrebidAdapter prebidAdapter) {
        super.prebidAdapter(prebidAdapter);
        return this;
    }

    @Override
    public EasyDfpNativeArgs withCriteo() {
        // Dispatches to the override below, so calling it on these args registers the Criteo units
        // too.
        return withCriteo(true);
    }

    @Override
    protected EasyDfpNativeArgs withCriteo(boolean criteoEnabled) {
        super.withCriteo(criteoEnabled);
        // When the flag is off or bidWith() is false these calls add nothing. With both on and
        // banners requested with at least one size, three adapters result: the native unit, a
        // 320x100 banner and a 300x250 pave; the requested sizes themselves are not passed to
        // Criteo. Each call appends another set.
        addCriteoBidding(new NativeAdUnit(mAdUnitId));
        if (requestBanners() && !IterUtil.isEmpty(mBannerAdSizes)) {
            addCriteoBidding(new BannerAdUnit(getAdUnitId(), defaultCriteoBannerSize));
            addCriteoBidding(new BannerAdUnit(getAdUnitId(), defaultCriteoPaveSize));
        }
        return this;
    }
}
