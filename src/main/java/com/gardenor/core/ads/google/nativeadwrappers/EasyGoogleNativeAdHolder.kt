/*
 * Wraps one Google native ad together with a NativeAdView, exposing the ad's text and image fields
 * as plain values and letting callers register the views that show each field as that
 * NativeAdView's asset views.
 */
package com.gardenor.core.ads.google.nativeadwrappers

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.gardenor.core.ads.easy.R

class EasyGoogleNativeAdHolder(
    private val context: Context,
    val ad: NativeAd,
) {
    /**
     * Created once per holder; every setter below assigns a child view to this same container.
     */
    val adView = NativeAdView(context)
    val title = ad.headline
    val subtitle = ad.store
    val logoUrl = ad.icon?.uri?.toString()
    /**
     * Only the first image is used; an ad with no images gives null.
     */
    val imageUrl = ad.images.firstOrNull()?.uri?.toString()
    val description = ad.body
    val callToAction = ad.callToAction
    val sponsorMention: String
        get() = context.getString(R.string.sponsored)

    fun setCallToActionView(textView: TextView) {
        adView.callToActionView = textView
    }

    fun setDescriptionView(textView: TextView) {
        adView.bodyView = textView
    }

    fun setImageView(imageView: ImageView) {
        adView.imageView = imageView
    }

    fun setLogoView(imageView: ImageView) {
        adView.iconView = imageView
    }

    fun setMediaView(mediaView: MediaView) {
        adView.mediaView = mediaView
    }

    fun setSubtitleView(textView: TextView) {
        adView.storeView = textView
    }

    fun setTitleView(textView: TextView) {
        adView.headlineView = textView
    }
}
