/*
 * Builds a native ad for mediation. The base class drives loading through the mediation adapter
 * and takes its config from the Configs entry returned by getConfig. wrapAd then turns each loaded
 * ad, typed Any, into a view wrapper chosen by format. Only Google NativeAd objects get a wrapper;
 * each one shares a holder built from the ad and the base class's adViewProviderFactory. Any other
 * ad type gives null, and setTarget ignores its input.
 */
package com.gardenor.core.ads.mediation.nativead

import android.content.Context
import android.widget.FrameLayout

import com.google.android.gms.ads.nativead.NativeAd
import com.gardenor.core.ads.easy.nativead.EasyAbstractNativeAd
import com.gardenor.core.ads.easy.nativead.EasyNativeAd
import com.gardenor.core.ads.easy.nativead.EasyNativeAdFormat
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper
import com.gardenor.core.ads.google.nativeadwrappers.EasyGoogleNativeAdHolder
import com.gardenor.core.ads.google.nativeadwrappers.EasyInterArticleGoogleNativeAdWrapper
import com.gardenor.core.ads.google.nativeadwrappers.EasyRectangleGoogleNativeAdWrapper
import com.gardenor.core.ads.google.nativeadwrappers.EasySquareInsideGoogleNativeAdWrapper
import com.gardenor.core.ads.mediation.adapters.EasyMediationNativeAdAdapter
import com.gardenor.core.ads.mediation.models.EasyMediationArgs

class EasyMediationNativeAd(
    context: Context,
    container: FrameLayout,
) : EasyAbstractNativeAd<EasyMediationArgs, Any, EasyMediationNativeAdAdapter, EasyMediationNativeAdConfig>(
    context,
    container,
) {

    // PROPERTIES ========================================

    override val adapter: EasyMediationNativeAdAdapter = EasyMediationNativeAdAdapter(context)

    /**
     * Uses the smartAndMediation entry of the passed Configs.
     */
    override fun getConfig(configs: EasyNativeAd.Configs) = configs.smartAndMediation

    override fun wrapAd(ad: Any, format: EasyNativeAdFormat): EasyNativeAdWrapper<Any, *>? {
        // The ad arrives as Any, so its runtime type decides: a Google NativeAd is wrapped,
        // anything else returns null and no wrapper is made.
        return when (ad) {
            is NativeAd -> {
                val holder = EasyGoogleNativeAdHolder(context, ad)
                // The wrappers have concrete ad types, so the when result is cast to
                // EasyNativeAdWrapper<Any, *>; the cast is unchecked, hence the suppression.
                @Suppress("UNCHECKED_CAST")
                when (format) {
                    EasyNativeAdFormat.SQUARE_INSIDE -> EasySquareInsideGoogleNativeAdWrapper(
                        context,
                        ad,
                        holder,
                        adViewProviderFactory,
                    )
                    // Both rectangle formats map to one wrapper type; RECTANGLE_LIST and
                    // RECTANGLE_INSIDE both give EasyRectangleGoogleNativeAdWrapper.
                    EasyNativeAdFormat.RECTANGLE_INSIDE,
                    EasyNativeAdFormat.RECTANGLE_LIST -> EasyRectangleGoogleNativeAdWrapper(
                        context,
                        ad,
                        holder,
                        adViewProviderFactory,
                    )
                    EasyNativeAdFormat.INTER_ARTICLE -> EasyInterArticleGoogleNativeAdWrapper(
                        context,
                        ad,
                        holder,
                        adViewProviderFactory,
                    )
                } as EasyNativeAdWrapper<Any, *>
            }
            else -> null
        }
    }

    /**
     * Empty body, so any target string passed in is dropped.
     */
    override fun setTarget(target: String?) {
        // Not used
    }
}
