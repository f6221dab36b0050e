package com.gardenor.core.ads.google.nativeadwrappers

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.square.EasySquareInsideNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.square.EasySquareInsideNativeAdWrapper

/**
 * Each bind method runs the base binding first, then records the view in googleAdHolder. Every
 * getter reads from googleAdHolder, not from the ad passed in.
 */
class EasySquareInsideGoogleNativeAdWrapper(context: Context,
                                            ad: NativeAd,
                                            private val googleAdHolder: EasyGoogleNativeAdHolder,
                                            adViewProviderFactory: EasyNativeAdViewProviderFactory)
    : EasySquareInsideNativeAdWrapper<NativeAd>(context, ad, adViewProviderFactory) {

    // Never changed by this wrapper, so the default cover type is always reported
    private var coverType = 0

    /**
     * Built with this wrapper and the same googleAdHolder, so the views recorded by the bind
     * methods are the ones the delegate sees.
     */
    private val adViewWrapperDelegate =
            EasyGoogleNativeAdWrapperDelegate<EasySquareInsideNativeAdViewProvider, EasySquareInsideGoogleNativeAdWrapper>(this, googleAdHolder)

    override fun bindCallToAction(textView: TextView, callToAction: String?) {
        super.bindCallToAction(textView, callToAction)

        googleAdHolder.callToActionView = textView
    }

    /**
     * Only non-null cover views are stored. A null argument leaves any view recorded earlier in
     * googleAdHolder in place, so one bind can set the image view and another the media view.
     */
    override fun bindCover(coverView: ImageView?, coverMediaView: MediaView?, imageUrl: String?, coverType: Int) {
        super.bindCover(coverView, coverMediaView, imageUrl, coverType)

        coverView?.let {
            googleAdHolder.imageView = coverView
        }
        coverMediaView?.let {
            googleAdHolder.mediaView = coverMediaView
        }
    }

    override fun bindDescription(descriptionView: TextView, description: String?) {
        super.bindDescription(descriptionView, description)

        googleAdHolder.descriptionView = descriptionView
    }

    override fun bindLogo(logoView: ImageView, logoUrl: String?) {
        super.bindLogo(logoView, logoUrl)

        googleAdHolder.logoView = logoView
    }

    override fun bindSubtitle(subtitleView: TextView, subtitle: String?) {
        super.bindSubtitle(subtitleView, subtitle)

        googleAdHolder.subtitleView = subtitleView
    }

    override fun bindTitle(titleView: TextView, title: String?) {
        super.bindTitle(titleView, title)

        googleAdHolder.titleView = titleView
    }

    override fun getAdViewWrapperDelegate(): EasyGoogleNativeAdWrapperDelegate<EasySquareInsideNativeAdViewProvider, EasySquareInsideGoogleNativeAdWrapper>? {
        return adViewWrapperDelegate
    }

    override fun getCallToAction(): String? {
        return googleAdHolder.callToAction
    }

    override fun getCoverType(): Int {
        return coverType
    }

    override fun getCoverUrl(): String? {
        return googleAdHolder.imageUrl
    }

    override fun getDescription(): String? {
        return googleAdHolder.description
    }

    override fun getLogoUrl(): String? {
        return googleAdHolder.logoUrl
    }

    override fun getSponsorMention(): String? {
        return googleAdHolder.sponsorMention
    }

    override fun getSubtitle(): String? {
        return googleAdHolder.subtitle
    }

    override fun getTitle(): String? {
        return googleAdHolder.title
    }
}
