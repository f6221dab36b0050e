/*
 * Adapts a Google NativeAd to the square-inside native ad wrapper. Each bind method first lets the
 * base class fill the view, then registers that same view with the Google ad holder, so the holder
 * learns which view shows which asset. The text and image properties are read straight from the
 * holder. View wrapping goes to a Google-specific delegate that is built with this wrapper and the
 * same holder.
 */
package com.gardenor.core.ads.google.nativeadwrappers

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.square.EasySquareInsideNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.square.EasySquareInsideNativeAdWrapper

class EasySquareInsideGoogleNativeAdWrapper(context: Context,
                                            ad: NativeAd,
                                            private val googleAdHolder: EasyGoogleNativeAdHolder,
                                            adViewProviderFactory: EasyNativeAdViewProviderFactory)
    : EasySquareInsideNativeAdWrapper<NativeAd>(context, ad, adViewProviderFactory) {

    // Never changed by this wrapper, so the default cover type is always reported
    override val coverType: Int = 0

    /**
     * The delegate is built with this wrapper and the same holder instance, so views registered by
     * the bind methods below and the delegate's work share one holder.
     */
    override val adViewWrapperDelegate =
            EasyGoogleNativeAdWrapperDelegate<EasySquareInsideNativeAdViewProvider, EasySquareInsideGoogleNativeAdWrapper>(this, googleAdHolder)

    /**
     * The base class fills the view first, and then the holder records the filled view as the
     * call-to-action view; every bind method below follows this order.
     */
    override fun bindCallToAction(textView: TextView, callToAction: String?) {
        super.bindCallToAction(textView, callToAction)

        googleAdHolder.setCallToActionView(textView)
    }

    /**
     * Either view may be null, and each one that is present is registered. A layout with both an
     * ImageView and a MediaView registers both, and a layout with neither registers nothing.
     */
    override fun bindCover(coverView: ImageView?, coverMediaView: MediaView?, imageUrl: String?, coverType: Int) {
        super.bindCover(coverView, coverMediaView, imageUrl, coverType)

        coverView?.let {
            googleAdHolder.setImageView(coverView)
        }
        coverMediaView?.let {
            googleAdHolder.setMediaView(coverMediaView)
        }
    }

    override fun bindDescription(descriptionView: TextView, description: String?) {
        super.bindDescription(descriptionView, description)

        googleAdHolder.setDescriptionView(descriptionView)
    }

    override fun bindLogo(logoView: ImageView, logoUrl: String?) {
        super.bindLogo(logoView, logoUrl)

        googleAdHolder.setLogoView(logoView)
    }

    override fun bindSubtitle(subtitleView: TextView, subtitle: String?) {
        super.bindSubtitle(subtitleView, subtitle)

        googleAdHolder.setSubtitleView(subtitleView)
    }

    override fun bindTitle(titleView: TextView, title: String?) {
        super.bindTitle(titleView, title)

        googleAdHolder.setTitleView(titleView)
    }


    /**
     * Every content property reads from the holder on each access rather than from the ad passed
     * to the base class.
     */
    override val callToAction: String?
        get() = googleAdHolder.callToAction


    override val coverUrl: String?
        get() = googleAdHolder.imageUrl

    override val description: String?
        get() = googleAdHolder.description

    override val logoUrl: String?
        get() = googleAdHolder.logoUrl

    override val sponsorMention: String?
        get() = googleAdHolder.sponsorMention

    override val subtitle: String?
        get() = googleAdHolder.subtitle

    override val title: String?
        get() = googleAdHolder.title
}
