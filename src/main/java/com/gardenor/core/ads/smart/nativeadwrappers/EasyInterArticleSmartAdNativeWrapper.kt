/*
 * Adapts a SASNativeAdElement to the inter-article native ad wrapper by reading each text and
 * image field straight from the ad on every access. Click, impression and destroy handling go to
 * an EasySmartNativeAdWrapperDelegate.
 */
package com.gardenor.core.ads.smart.nativeadwrappers

import android.content.Context

import com.smartadserver.android.library.model.SASNativeAdElement
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper
import com.gardenor.core.ads.easy.nativead.interarticle.EasyInterArticleNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.interarticle.EasyInterArticleNativeAdWrapper

internal class EasyInterArticleSmartAdNativeWrapper(
    context: Context,
    ad: SASNativeAdElement,
    var openUriCallback: EasyNativeOpenUriCallback?,
    adViewProviderFactory: EasyNativeAdViewProviderFactory
) : EasyInterArticleNativeAdWrapper<SASNativeAdElement>(context, ad, adViewProviderFactory) {
    override val coverType: Int = 0

    /**
     * A new delegate is built on each read and captures openUriCallback as it is at that moment,
     * so reassigning the callback later only affects delegates read afterwards.
     */
    override val adViewWrapperDelegate get() = EasySmartNativeAdWrapperDelegate(context, this, openUriCallback)

    override val title: String? get() = ad.title

    override val subtitle: String? get() = ad.subtitle

    override val description: String? get() = ad.body

    override val callToAction: String? get() = ad.calltoAction

    override val sponsorMention: String? get() = ad.sponsored

    override val logoUrl: String? get() = ad.icon?.url


    override val coverUrl: String? get() = ad.coverImage?.url
}
