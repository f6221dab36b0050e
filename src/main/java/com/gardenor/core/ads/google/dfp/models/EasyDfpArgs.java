/*
 * Holds an Ad Manager ad unit id, a shared AdManagerAdRequest.Builder, an optional Prebid adapter
 * and a Criteo switch with the Criteo bid adapters it produced. The Builder gathers targeting,
 * then hands its own request builder, the Prebid adapter and the Criteo flag to a new args object
 * through prebidAdapter and the protected withCriteo(boolean), which subclasses override to
 * register their Criteo ad units. getAdRequestBuilder applies the Didomi consent check before
 * returning the builder.
 */
package com.gardenor.core.ads.google.dfp.models;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.criteo.publisher.model.AdUnit;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.gardenor.core.ads.criteo.adapters.EasyCriteoAdapter;
import com.gardenor.core.ads.criteo.adapters.EasyCriteoRequestAdapter;
import com.gardenor.core.ads.interfaces.EasyAdArgs;
import com.gardenor.core.ads.prebid.adapters.EasyPrebidAdapter;

import io.didomi.sdk.Didomi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EasyDfpArgs implements EasyAdArgs {
    /**
     * Public static lists shared by every caller; Arrays.asList gives fixed-size lists whose
     * elements can still be replaced, while the singletonList below cannot be changed at all.
     */
    public static List<AdSize> defaultSmartphoneBannerAdSizes = Arrays.asList(
            new AdSize(320, 50),
            new AdSize(320, 100),
            new AdSize(640, 100),
            new AdSize(640, 200)
    );
    public static List<AdSize> defaultTabletBannerAdSizes = Arrays.asList(
            new AdSize(480, 60),
            new AdSize(728, 90),
            new AdSize(728, 270),
            new AdSize(1536, 180),
            new AdSize(2048, 180),
            new AdSize(1536, 320),
            new AdSize(2048, 320)
    );

    public static List<AdSize> defaultPaveAdSizes = Collections.singletonList(
            new AdSize(300, 250)
    );
    public static List<AdSize> defaultSmartphoneNativeAdSizes = Arrays.asList(
            new AdSize(240, 240),
            new AdSize(600, 314),
            new AdSize(600, 400)
    );

    public static class Builder {
        protected AdManagerAdRequest.Builder mAdRequestBuilder;
        protected String mUnitId;
        protected EasyPrebidAdapter mPrebidAdapter;
        protected boolean mCriteoEnabled;

        public Builder(String unitId) {
            mUnitId = unitId;
            mAdRequestBuilder = new AdManagerAdRequest.Builder();
        }

        public EasyDfpArgs.Builder addCustomTargeting(String key, String value) {
            mAdRequestBuilder.addCustomTargeting(key, value);
            return this;
        }

        public EasyDfpArgs.Builder addCustomTargeting(String key, List<String> values) {
            mAdRequestBuilder.addCustomTargeting(key, values);
            return this;
        }

        public EasyDfpArgs.Builder addKeyword(String keyword) {
            mAdRequestBuilder.addKeyword(keyword);
            return this;
        }

        public EasyDfpArgs build() {
            // The Criteo flag is applied last, after the Prebid adapter, so subclass overrides of
            // withCriteo(boolean) run on a fully set up object.
            return new EasyDfpArgs(mUnitId, mAdRequestBuilder)
                    .prebidAdapter(mPrebidAdapter)
                    .withCriteo(mCriteoEnabled);
        }

        public EasyDfpArgs.Builder setContentUrl(String url) {
            // A null or empty url is ignored and keeps any earlier content url.
            if (!TextUtils.isEmpty(url))
                mAdRequestBuilder.setContentUrl(url);
            return this;
        }

        public EasyDfpArgs.Builder setLocation(Location location) {
            mAdRequestBuilder.setLocation(location);
            return this;
        }

        public EasyDfpArgs.Builder setPrebidAdapter(EasyPrebidAdapter prebidAdapter) {
            mPrebidAdapter = prebidAdapter;
            return this;
        }

        public EasyDfpArgs.Builder setRequestAgent(String requestAgent) {
            mAdRequestBuilder.setRequestAgent(requestAgent);
            return this;
        }

        public EasyDfpArgs.Builder withCriteo() {
            mCriteoEnabled = true;
            return this;
        }
    }

    /**
     * mAdSizes starts as this list and no method of this class replaces it, so getAdSizes returns
     * these six sizes.
     */
    List<AdSize> defaultAdSizes = Arrays.asList(
            new AdSize(640, 106),
            new AdSize(640, 200),
            new AdSize(1536, 180),
            new AdSize(2048, 180),
            new AdSize(1536, 320),
            new AdSize(2048, 320)
    );

    /**
     * Fixed Criteo sizes that subclasses use when registering banner and pave bid units; these are
     * Criteo's own AdSize type, not the Google one.
     */
    public final com.criteo.publisher.model.AdSize defaultCriteoBannerSize = new com.criteo.publisher.model.AdSize(320, 100);
    public final com.criteo.publisher.model.AdSize defaultCriteoPaveSize = new com.criteo.publisher.model.AdSize(300, 250);
    protected AdManagerAdRequest.Builder mAdRequestBuilder;
    protected boolean mCriteoEnabled;
    protected String mAdUnitId;
    List<AdSize> mAdSizes = defaultAdSizes;
    protected EasyPrebidAdapter mPrebidAdapter;
    /**
     * Stays null until the first Criteo adapter is added, so getCriteoAdapters returns null rather
     * than an empty list when Criteo is off or never bid.
     */
    protected List<EasyCriteoRequestAdapter> mCriteoAdapters;

    public EasyDfpArgs(String adUnitId, AdManagerAdRequest.Builder mAdRequestBuilder) {
        this.mAdUnitId = adUnitId;
        this.mAdRequestBuilder = mAdRequestBuilder;
    }

    public void addCriteoBidding(AdUnit criteoAdUnit) {
        // Registration happens only when the Criteo flag is already on and
        // EasyCriteoAdapter.bidWith() returns true, so the flag must be set before this runs; each
        // call appends a new adapter with no check for a unit already added.
        if (mCriteoEnabled && EasyCriteoAdapter.bidWith()) {
            if (mCriteoAdapters == null)
                mCriteoAdapters = new ArrayList<>();
            mCriteoAdapters.add(new EasyCriteoRequestAdapter(criteoAdUnit));
        }
    }

    /**
     * Adds a custom parameter associated with a single value.
     *
     * @param key   The key of the custom parameter.
     * @param value The value of the custom parameter.
     */
    public void addCustomTargeting(String key, String value) {
        mAdRequestBuilder.addCustomTargeting(key, value);
    }

    /**
     * Adds a custom parameter associated with multiple values.
     *
     * @param key    The key of the custom parameter.
     * @param values The values of the custom parameter.
     */
    public void addCustomTargeting(String key, List<String> values) {
        mAdRequestBuilder.addCustomTargeting(key, values);
    }

    /**
     * Returns a {@link AdManagerAdRequest} built from the current request builder.
     */
    @Deprecated
    public AdManagerAdRequest getAdRequest() {
        // Builds straight from the builder, without the consent check done in getAdRequestBuilder.
        return mAdRequestBuilder.build();
    }

    /**
     * Returns the request builder, asking for non personalized ads when the user has not enabled the google vendor.
     */
    public AdManagerAdRequest.Builder getAdRequestBuilder() {
        try {
            // Each call checks consent again and may add the npa bundle again to the same builder;
            // an exception from the Didomi lookup is logged and the builder comes back without the
            // flag.
            if (!Didomi.getInstance().getUserStatus().getVendors().getGlobal().getEnabled().contains("google")) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1"); // non personalized ad
                mAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
        } catch (Exception e) {
            Log.w("Didomi consent", "error", e);
        }
        // The returned builder is the one held by these args, not a copy, so changes the caller
        // makes to it carry over to later requests.
        return mAdRequestBuilder;
    }

    public List<AdSize> getAdSizes() {
        return mAdSizes;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public List<EasyCriteoRequestAdapter> getCriteoAdapters() {
        return mCriteoAdapters;
    }

    public EasyPrebidAdapter getPrebidAdapter() {
        return mPrebidAdapter;
    }

    public EasyDfpArgs prebidAdapter(EasyPrebidAdapter prebidAdapter) {
        mPrebidAdapter = prebidAdapter;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "EasyDfpArgs{" +
                "mAdUnitId='" + mAdUnitId + '\'' +
                ", mAdSizes=" + mAdSizes +
                '}';
    }

    public EasyDfpArgs withCriteo() {
        return withCriteo(true);
    }

    /**
     * Here it only stores the flag; Builder.build also calls it with false, which addCriteoBidding
     * then turns into a no-op in subclass overrides.
     */
    protected EasyDfpArgs withCriteo(boolean criteoEnabled) {
        mCriteoEnabled = criteoEnabled;
        return this;
    }
}
