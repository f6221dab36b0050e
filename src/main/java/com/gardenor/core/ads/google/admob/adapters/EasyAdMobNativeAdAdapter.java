/*
 * Loads one AdMob native ad per loadNativeAd call, using an AdLoader built on the application
 * context, and forwards results to optional listeners. A failure other than no-fill is reported as
 * onNativeAdFailed with "AdMob" and an EasyAdMobException built from the error code.
 * onNoNativeToLoad then follows every failure, and clicks and closes go to the click listener.
 * Unlike the banner adapter, nothing here posts to the main thread. destroyAd releases an ad
 * through NativeAd.destroy.
 */
package com.gardenor.core.ads.google.admob.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdClickListener;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener;
import com.gardenor.core.ads.google.admob.exceptions.EasyAdMobException;
import com.gardenor.core.ads.google.admob.models.EasyAdMobNativeArgs;

public class EasyAdMobNativeAdAdapter extends EasyNativeAdAdapter<NativeAd, EasyAdMobNativeArgs> {

    /**
     * Only the application context is kept, so this adapter does not hold on to an Activity passed
     * in.
     */
    private Context mAppContext;

    /**
     * We ask a context as it is mandatory to build an {@link AdLoader}
     *
     * @param context context whose application context is used to load ads
     */
    public EasyAdMobNativeAdAdapter(@NonNull Context context) {
        super(EasyAdMobNativeArgs.class, NativeAd.class);
        // Take application context for this context
        mAppContext = context.getApplicationContext();
    }

    @Override
    public void loadNativeAd(EasyAdMobNativeArgs args, @Nullable EasyNativeAdListener<NativeAd> onAdListener, @Nullable EasyNativeAdClickListener onClickListener) {

        new AdLoader.Builder(mAppContext, args.getUnitId())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        int adErrorCode = adError.getCode();
                        if (onAdListener != null) {
                            // No-fill is not treated as an error; the listener still hears that
                            // there is no native ad.
                            if (adErrorCode != AdRequest.ERROR_CODE_NO_FILL) {
                                onAdListener.onNativeAdFailed("AdMob", new EasyAdMobException(adErrorCode));
                            }
                            onAdListener.onNoNativeToLoad();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        if (onClickListener != null) {
                            onClickListener.onClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (onClickListener != null) {
                            onClickListener.onClosed();
                        }
                    }
                })
                .withNativeAdOptions(args.getNativeAdOptions())
                .forNativeAd(nativeAd -> {
                    if (onAdListener != null) {
                        onAdListener.onNativeAdLoaded(nativeAd);
                    }
                })
                .build()
                .loadAd(args.getAdRequest());
    }

    @Override
    protected void destroyAd(NativeAd adMobNativeAd) {
        adMobNativeAd.destroy();
    }

}
