package com.gardenor.core.ads.smart.nativeadwrappers

import android.content.Context

import com.smartadserver.android.library.model.SASNativeAdElement
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper
import com.gardenor.core.ads.easy.nativead.square.EasySquareInsideNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.square.EasySquareInsideNativeAdWrapper

/**
 * Adapts a Smart native ad element to the square-inside layout. Each getter reads the ad directly,
 * so a field the ad lacks comes back null.
 */
internal class EasySquareInsideSmartAdNativeWrapper(
        context: Context, ad: SASNativeAdElement, var openUriCallback: EasyNativeOpenUriCallback?, adViewProviderFactory: EasyNativeAdViewProviderFactory
) : EasySquareInsideNativeAdWrapper<SASNativeAdElement>(context, ad, adViewProviderFactory) {

    /**
     * Nothing in this class assigns it, so getCoverType always returns 0.
     */
    private var coverType = 0

    /**
     * Builds a new delegate on each call, using the callback held at that moment.
     */
    override fun getAdViewWrapperDelegate(): EasyNativeAdWrapper.Delegate<SASNativeAdElement, out EasySquareInsideNativeAdViewProvider, *> = EasySmartNativeAdWrapperDelegate(context, this, openUriCallback)

    override fun getTitle(): String? = ad.title

    override fun getSubtitle(): String? = ad.subtitle

    override fun getDescription(): String? = ad.body

    override fun getCallToAction(): String? = ad.calltoAction

    override fun getSponsorMention(): String? = ad.sponsored

    /**
     * Null when the ad has no icon.
     */
    override fun getLogoUrl(): String? = ad.icon?.url

    override fun getCoverType(): Int = coverType

}
