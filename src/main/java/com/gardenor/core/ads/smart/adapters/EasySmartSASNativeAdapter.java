/*
 * Loads Smart native ads for the generic native-ad layer. loadNativeAd hands the args to
 * EasySmartQueriesManager and turns its success or error callback into EasyNativeAdListener calls.
 * A no-ad result is reported only as "nothing to load", not as a failure.
 */
package com.gardenor.core.ads.smart.adapters;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdClickListener;
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener;
import com.gardenor.core.ads.smart.interfaces.EasyOnSASNativeResult;
import com.gardenor.core.ads.smart.managers.EasySmartQueriesManager;
import com.gardenor.core.ads.smart.models.EasySmartArgs;

public class EasySmartSASNativeAdapter extends EasyNativeAdAdapter<SASNativeAdElement, EasySmartArgs> {

    public EasySmartSASNativeAdapter() {
        // Registers the argument and ad element types with the generic adapter.
        super(EasySmartArgs.class, SASNativeAdElement.class);
    }

    @Override
    protected void destroyAd(SASNativeAdElement element) {
        // Do nothing
    }

    @Override
    public void loadNativeAd(@NonNull EasySmartArgs easyArgs, EasyNativeAdListener<SASNativeAdElement> adListener, EasyNativeAdClickListener clickListener) {
        // Precondition: adListener must not be null, because both callbacks call it without a
        // check.
        EasySmartQueriesManager.get().requestSASNativeAdElement(easyArgs, new EasyOnSASNativeResult<SASNativeAdElement>() {
            @Override
            public void onSmartNativeError(Exception e) {
                // "Smart" is the network name passed with the failure. Other exceptions are
                // reported before onNoNativeToLoad, while a no-ad result reaches only
                // onNoNativeToLoad.
                if (!(e instanceof SASNoAdToDeliverException)) {
                    adListener.onNativeAdFailed("Smart", e);
                }
                adListener.onNoNativeToLoad();
            }

            @Override
            public void onSmartNativeSuccess(SASNativeAdElement sasNativeAdElement) {
                adListener.onNativeAdLoaded(sasNativeAdElement);
            }
        });
    }

}
