/*
 * Loads Ad Manager interstitials for the Google interstitial base class: the base calls
 * loadInterstitial with callbacks, and this class forwards the SDK's load results to them and
 * wraps SDK errors as EasyDfpException. Request preparation is handed to EasyDfpRequestUtils,
 * which receives these args and a callback that starts the SDK load with the builder it is given.
 */
package com.gardenor.core.ads.google.dfp.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.gardenor.core.ads.google.dfp.exceptions.EasyDfpException;
import com.gardenor.core.ads.google.dfp.models.EasyDfpInterstitialArgs;
import com.gardenor.core.ads.google.managers.EasyGoogleInterstitialAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class EasyDfpInterstitialAdapter extends EasyGoogleInterstitialAdapter<EasyDfpInterstitialArgs, AdManagerInterstitialAd, EasyDfpException> {
    /**
     * Uses the ad unit id as the logging identity.
     */
    public EasyDfpInterstitialAdapter(Context context, @NonNull EasyDfpInterstitialArgs adArgs) {
        this(context, adArgs, adArgs.getAdUnitId());
    }

    public EasyDfpInterstitialAdapter(Context context, EasyDfpInterstitialArgs adArgs, String loggingIdentity) {
        super(context, adArgs, loggingIdentity);
    }

    @Override
    protected EasyDfpException createException(AdError errorCode) {
        return new EasyDfpException(errorCode);
    }

    @Override
    protected void loadInterstitial(Context context, String mAdUnitId, EasyDfpInterstitialArgs mAdArgs, Function1<? super InterstitialAd, Unit> onAdLoaded, Function1<? super AdError, Unit> onAdFailed, Function2<? super String, ? super String, Unit> appEventListener) {
        // Loads the interstitial once the request builder has been prepared
        EasyDfpRequestUtils.completeRequestInScope(this, mAdArgs, (AdManagerAdRequest.Builder builder) -> AdManagerInterstitialAd.load(context, mAdUnitId, builder.build(), new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                // The app event listener is attached before the loaded ad reaches onAdLoaded, so
                // the receiver gets an ad that already forwards name and info pairs to
                // appEventListener.
                ad.setAppEventListener(appEventListener::invoke);
                onAdLoaded.invoke(ad);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                // The LoadAdError is passed on unchanged as its AdError supertype.
                onAdFailed.invoke(adError);

            }
        }));
    }

    @Override
    public void onAppEventReceived() {
    }

}
