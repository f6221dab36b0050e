/*
 * Builds the Ad Manager args for a banner slot. The constructor replaces the inherited sizes only
 * when sizes are given, and withCriteo adds the Criteo bidding units that match those sizes. The
 * overrides return EasyDfpBannerArgs, so chained calls keep this type.
 */
package com.gardenor.core.ads.google.dfp.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.criteo.publisher.model.BannerAdUnit;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.gardenor.core.ads.interfaces.EasyBannerArgs;
import com.gardenor.core.ads.prebid.adapters.EasyPrebidAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Ad Manager args for a banner of the given sizes. With no sizes, the default sizes are kept.
 */
public class EasyDfpBannerArgs extends EasyDfpArgs implements EasyBannerArgs {

    public EasyDfpBannerArgs(Context context, String adUnitId, AdManagerAdRequest.Builder adRequestBuilder, AdSize... adSizes) {
        super(adUnitId, adRequestBuilder);
        if (adSizes != null && adSizes.length > 0) {
            mAdSizes = new ArrayList<>(Arrays.asList(adSizes));
        }
    }

    @Override
    public EasyDfpBannerArgs prebidAdapter(EasyPrebidAdapter prebidAdapter) {
        super.prebidAdapter(prebidAdapter);
        return this;
    }

    @Override
    public EasyDfpBannerArgs withCriteo() {
        // The no-argument form always passes true.
        return withCriteo(true);
    }

    @Override
    protected EasyDfpBannerArgs withCriteo(boolean criteoEnabled) {
        super.withCriteo(criteoEnabled);
        // One Criteo unit per size family requested: the pave for 300x250, the banner for the rest.
        boolean pave = false;
        boolean banner = false;
        // For example, sizes 320x50 and 300x250 set both flags and add two units, the banner unit
        // first; a list holding only 300x250 adds just the pave unit.
        for (AdSize size : mAdSizes) {
            if (size.getWidth() == 300 && size.getHeight() == 250) {
                pave = true;
            } else {
                banner = true;
            }
        }
        if (banner) {
            addCriteoBidding(new BannerAdUnit(getAdUnitId(), defaultCriteoBannerSize));
        }
        if (pave) {
            addCriteoBidding(new BannerAdUnit(getAdUnitId(), defaultCriteoPaveSize));
        }
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // Shows the ad unit id and the sizes only.
        return "EasyDfpBannerArgs{" +
                "mAdUnitId='" + mAdUnitId + '\'' +
                ", mAdSizes=" + mAdSizes +
                '}';
    }
}
