/*
 * Connects the Google Ad Manager native ad source to the shared native ad base class. It supplies
 * the Ad Manager loader adapter, reads the `dfp` section of the shared configs and ignores
 * targeting. Each loaded `NativeAd` is wrapped in a view wrapper chosen by display format.
 */
package com.gardenor.core.ads.google.dfp.nativead

import android.content.Context
import android.widget.FrameLayout

import com.google.android.gms.ads.nativead.NativeAd
import com.gardenor.core.ads.easy.nativead.EasyAbstractNativeAd
import com.gardenor.core.ads.easy.nativead.EasyNativeAd
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.core.ads.easy.nativead.EasyNativeAdFormat
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import com.gardenor.core.ads.google.nativeadwrappers.EasyGoogleNativeAdHolder
import com.gardenor.core.ads.google.nativeadwrappers.EasyInterArticleGoogleNativeAdWrapper
import com.gardenor.core.ads.google.nativeadwrappers.EasyRectangleGoogleNativeAdWrapper
import com.gardenor.core.ads.google.nativeadwrappers.EasySquareInsideGoogleNativeAdWrapper

class EasyDfpNativeAd(context: Context, container: FrameLayout)
    : EasyAbstractNativeAd<EasyDfpArgs, NativeAd, EasyNativeAdAdapter<NativeAd, EasyDfpArgs>, EasyDfpNativeAdConfig>(context, container) {

    override val adapter = EasyDfpNativeAdAdapter(context)

    override fun setTarget(target: String?) {
        //Do nothing
    }

    override fun getConfig(configs: EasyNativeAd.Configs) = configs.dfp

    override fun wrapAd(ad: NativeAd, format: EasyNativeAdFormat): EasyNativeAdWrapper<NativeAd, *> {
        // A single holder is built for each ad and handed to whichever wrapper is chosen below.
        val nativeAdProvider = EasyGoogleNativeAdHolder(context, ad)
        // This `when` is used as an expression, so it must cover every `EasyNativeAdFormat` value.
        // Adding a format to that enum stops compilation until a branch is added here.
        return when (format) {
            // Both rectangle formats share one wrapper class.
            EasyNativeAdFormat.RECTANGLE_INSIDE, EasyNativeAdFormat.RECTANGLE_LIST -> EasyRectangleGoogleNativeAdWrapper(context, ad, nativeAdProvider, adViewProviderFactory)
            EasyNativeAdFormat.SQUARE_INSIDE -> EasySquareInsideGoogleNativeAdWrapper(context, ad, nativeAdProvider, adViewProviderFactory)
            EasyNativeAdFormat.INTER_ARTICLE -> EasyInterArticleGoogleNativeAdWrapper(context, ad, nativeAdProvider, adViewProviderFactory)
        }
    }
}
