/*
 * Adapts a Google native ad to the rectangle native ad layout, mirroring the inter-article wrapper
 * except that it has no logo binding or logoUrl. Each bind method lets the base class fill its
 * view first. It then registers the same view with the shared holder as the matching asset view of
 * its NativeAdView. Text values come straight from the holder.
 */
package com.gardenor.core.ads.google.nativeadwrappers

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.rectangle.EasyRectangleNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.rectangle.EasyRectangleNativeAdWrapper

class EasyRectangleGoogleNativeAdWrapper(
    context: Context,
    ad: NativeAd,
    private val googleAdHolder: EasyGoogleNativeAdHolder,
    adViewProviderFactory: EasyNativeAdViewProviderFactory,
) : EasyRectangleNativeAdWrapper<NativeAd>(context, ad, adViewProviderFactory) {

    /**
     * Built over the same holder as the bind methods, so the container it returns holds the
     * registered asset views.
     */
    override val adViewWrapperDelegate =
        EasyGoogleNativeAdWrapperDelegate<EasyRectangleNativeAdViewProvider, EasyRectangleGoogleNativeAdWrapper>(
            wrapper = this,
            googleAdHolder = googleAdHolder,
        )

    override fun bindCallToAction(textView: TextView, callToAction: String?) {
        super.bindCallToAction(textView, callToAction)
        googleAdHolder.setCallToActionView(textView)
    }

    /**
     * Only a non-null MediaView is registered; the ImageView is handled by the base class alone.
     */
    override fun bindCover(view: ImageView?, mediaView: MediaView?, coverUrl: String?, coverType: Int) {
        super.bindCover(view, mediaView, coverUrl, coverType)
        mediaView?.let { googleAdHolder.setMediaView(it) }
    }

    override fun bindDescription(textView: TextView, description: String?) {
        super.bindDescription(textView, description)
        googleAdHolder.setDescriptionView(textView)
    }

    override fun bindSubtitle(textView: TextView, subtitle: String?) {
        super.bindSubtitle(textView, subtitle)
        googleAdHolder.setSubtitleView(textView)
    }

    override fun bindTitle(textView: TextView, title: String?) {
        super.bindTitle(textView, title)
        googleAdHolder.setTitleView(textView)
    }

    override val callToAction: String?
        get() = googleAdHolder.callToAction

    /**
     * Cover values are constants for every ad: type 1 and no URL.
     */
    override val coverType: Int = 1

    override val coverUrl: String?
        get() = null

    override val description: String?
        get() = googleAdHolder.description

    override val sponsorMention: String
        get() = googleAdHolder.sponsorMention

    override val subtitle: String?
        get() = googleAdHolder.subtitle

    override val title: String?
        get() = googleAdHolder.title
}
