/*
 * Loads AdMob interstitial ads for the shared Google interstitial base class, which supplies the
 * result callbacks. loadInterstitial calls InterstitialAd.load with the AdRequest from args. It
 * forwards the loaded ad or the LoadAdError to the given Kotlin functions; onAppEvent is never
 * invoked here. createException wraps an AdError in EasyAdMobException for the base class.
 */
package com.gardenor.core.ads.google.admob.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.gardenor.core.ads.google.admob.exceptions.EasyAdMobException;
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs;
import com.gardenor.core.ads.google.managers.EasyGoogleInterstitialAdapter;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class EasyAdMobInterstitialAdapter extends EasyGoogleInterstitialAdapter<EasyAdMobArgs, InterstitialAd, EasyAdMobException> {
    public EasyAdMobInterstitialAdapter(Context context, @NonNull EasyAdMobArgs args) {
        // Uses the unit id carried by args, so args must not be null here.
        this(context, args, args.getUnitId());
    }

    public EasyAdMobInterstitialAdapter(Context context, EasyAdMobArgs args, String unitId) {
        super(context, args, unitId);
    }

    @Override
    protected void loadInterstitial(@NonNull Context context,
                                    @NonNull String unitId,
                                    @NonNull EasyAdMobArgs args,
                                    @NonNull Function1<? super InterstitialAd, Unit> onAdLoaded,
                                    @NonNull Function1<? super AdError, Unit> onAdError,
                                    @NonNull Function2<? super String, ? super String, Unit> onAppEvent) {
        InterstitialAd.load(context, unitId, args.getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // Each callback hands its result to the matching function; the Unit it returns is
                // ignored.
                onAdLoaded.invoke(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                onAdError.invoke(adError);
            }
        });
    }

    @Override
    protected EasyAdMobException createException(AdError error) {
        return new EasyAdMobException(error);
    }

    /**
     * AdMob interstitials raise no app events here, so this override does nothing.
     */
    @Override
    public void onAppEventReceived() {
        // no-op
    }
}
