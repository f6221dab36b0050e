/*
 * Holds an AdMob ad unit id plus a request builder, serves as the arguments for banner and
 * interstitial ads, and creates the AdMob interstitial adapter and loader from itself. Its Builder
 * collects targeting into one AdRequest.Builder that the built args keep using, and getAdRequest
 * runs the consent check each time it builds.
 */
package com.gardenor.core.ads.google.admob.models;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.gardenor.core.ads.google.admob.adapters.EasyAdMobInterstitialAdapter;
import com.gardenor.core.ads.google.admob.loaders.EasyAdMobInterstitialLoader;
import com.gardenor.core.ads.interfaces.EasyBannerArgs;
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs;

import io.didomi.sdk.Didomi;

public class EasyAdMobArgs implements EasyBannerArgs, EasyInterstitialArgs {
    protected String mUnitId;
    protected AdRequest.Builder mAdRequestBuilder;

    public EasyAdMobArgs(String unitId, AdRequest.Builder adRequestBuilder) {
        mUnitId = unitId;
        mAdRequestBuilder = adRequestBuilder;
    }

    /**
     * When the Didomi user status does not list "google" among the enabled global vendors, an
     * npa=1 extras bundle for the AdMob adapter is added to the shared builder before building,
     * and it stays on that builder for later calls. Any exception from the consent lookup is only
     * logged, and the request is then built without the flag.
     */
    public AdRequest getAdRequest() {
        try {
            if (!Didomi.getInstance().getUserStatus().getVendors().getGlobal().getEnabled().contains("google")) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                mAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
        } catch (Exception e) {
            Log.w("Didomi consent", "error", e);
        }
        return mAdRequestBuilder.build();
    }

    public String getUnitId() {
        return mUnitId;
    }

    @Override
    public String toString() {
        return "EasyAdMobArgs{" +
                "mUnitId='" + mUnitId + '\'' +
                '}';
    }

    @Override
    @NonNull
    public EasyAdMobInterstitialAdapter createInterstitialAdapter(@NonNull Context context) {
        return new EasyAdMobInterstitialAdapter(context, this);
    }

    @Override
    @NonNull
    public EasyAdMobInterstitialLoader createInterstitialContainer(@NonNull Context context) {
        return new EasyAdMobInterstitialLoader(context, this);
    }

    public static class Builder {
        protected String mUnitId;
        protected AdRequest.Builder mAdRequestBuilder;

        public Builder(String unitId) {
            mUnitId = unitId;
            mAdRequestBuilder = new AdRequest.Builder();
        }

        public EasyAdMobArgs.Builder addKeyword(String keyword) {
            mAdRequestBuilder.addKeyword(keyword);
            return this;
        }

        /**
         * The args receive this Builder's AdRequest.Builder itself, so calls made on the Builder
         * after build() still change the requests those args produce.
         */
        public EasyAdMobArgs build() {
            return new EasyAdMobArgs(mUnitId, mAdRequestBuilder);
        }

        public EasyAdMobArgs.Builder setContentUrl(String url) {
            // A null or empty url is skipped and leaves any earlier content url in place.
            if (!TextUtils.isEmpty(url))
                mAdRequestBuilder.setContentUrl(url);
            return this;
        }

        public EasyAdMobArgs.Builder setLocation(Location location) {
            mAdRequestBuilder.setLocation(location);
            return this;
        }

        public EasyAdMobArgs.Builder setRequestAgent(String requestAgent) {
            mAdRequestBuilder.setRequestAgent(requestAgent);
            return this;
        }
    }
}
