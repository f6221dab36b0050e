/*
 * Interstitial form of the Ad Manager args that creates the Ad Manager interstitial adapter and
 * loader from itself and keeps its own type on chaining calls.
 */
package com.gardenor.core.ads.google.dfp.models;

import android.content.Context;

import androidx.annotation.NonNull;

import com.criteo.publisher.model.InterstitialAdUnit;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpInterstitialAdapter;
import com.gardenor.core.ads.google.dfp.loaders.EasyDfpInterstitialLoader;
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs;
import com.gardenor.core.ads.prebid.adapters.EasyPrebidAdapter;

public class EasyDfpInterstitialArgs extends EasyDfpArgs implements EasyInterstitialArgs {
    public EasyDfpInterstitialArgs(String adUnitId, AdManagerAdRequest.Builder builder) {
        super(adUnitId, builder);
    }

    @Override
    public EasyDfpInterstitialArgs prebidAdapter(EasyPrebidAdapter prebidAdapter) {
        super.prebidAdapter(prebidAdapter);
        return this;
    }

    @NonNull
    @Override
    public EasyDfpInterstitialAdapter createInterstitialAdapter(@NonNull Context context) {
        return new EasyDfpInterstitialAdapter(context, this);
    }

    @NonNull
    @Override
    public EasyDfpInterstitialLoader createInterstitialContainer(@NonNull Context context) {
        return new EasyDfpInterstitialLoader(context, this);
    }

    /**
     * super.withCriteo() sets the flag through the inherited withCriteo(boolean), which this class
     * does not override, so only this no-argument call registers a Criteo InterstitialAdUnit; the
     * flag must come first because addCriteoBidding checks it.
     */
    @Override
    public EasyDfpInterstitialArgs withCriteo() {
        super.withCriteo();
        addCriteoBidding(new InterstitialAdUnit(mAdUnitId));
        return this;
    }
}
