package com.gardenor.core.ads.easy.nativead

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView

/**
 * The view of a native ad and its slots; a slot left null is not bound.
 */
interface EasyNativeAdViewProvider {
    val view: View
    val title: TextView?
    val subtitle: TextView?
    val description: TextView?
    val sponsorMention: TextView?
    val callToAction: TextView?
    val logo: ImageView?
    val cover: ImageView?
    val media: MediaView?
}
