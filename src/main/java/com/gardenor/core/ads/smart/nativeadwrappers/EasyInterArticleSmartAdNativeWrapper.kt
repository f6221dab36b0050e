package com.gardenor.core.ads.smart.nativeadwrappers

import android.content.Context

import com.smartadserver.android.library.model.SASNativeAdElement
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper
import com.gardenor.core.ads.easy.nativead.interarticle.EasyInterArticleNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.interarticle.EasyInterArticleNativeAdWrapper

/**
 * Adapts a Smart native ad element to the inter-article layout. Each getter reads the ad directly,
 * so a field the ad lacks comes back null.
 */
internal class EasyInterArticleSmartAdNativeWrapper(
    context: Context,
    ad: SASNativeAdElement,
    var openUriCallback: EasyNativeOpenUriCallback?,
    adViewProviderFactory: EasyNativeAdViewProviderFactory
) : EasyInterArticleNativeAdWrapper<SASNativeAdElement>(context, ad, adViewProviderFactory) {
    /**
     * Nothing in this class assigns it, so getCoverType always returns 0.
     */
    private var coverType = 0

    /**
     * Builds a new delegate on each call, using the callback held at that moment.
     */
    override fun getAdViewWrapperDelegate(): EasyNativeAdWrapper.Delegate<SASNativeAdElement, out EasyInterArticleNativeAdViewProvider, *> = EasySmartNativeAdWrapperDelegate(context, this, openUriCallback)

    override fun getTitle(): String? = ad.title

    override fun getSubtitle(): String? = ad.subtitle

    override fun getDescription(): String? = ad.body

    override fun getCallToAction(): String? = ad.calltoAction

    override fun getSponsorMention(): String? = ad.sponsored

    override fun getLogoUrl(): String? = ad.icon?.url

    override fun getCoverType(): Int = coverType

    /**
     * Null when the ad carries no cover image.
     */
    override fun getCoverUrl(): String? = ad.coverImage?.url
}
