/*
 * Supplies the cover, subtitle, media and logo views for square-inside providers; every method
 * ignores its provider and returns null, so those interface defaults are null.
 */
package com.gardenor.core.ads.easy.nativead.square

import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView

object SquareInsideAdViews {

  fun getCover(provider: EasySquareInsideNativeAdViewProvider): ImageView? {
    return null
  }

  fun getSubtitle(provider: EasySquareInsideNativeAdViewProvider): TextView? {
    return null
  }

  fun getMedia(provider: EasySquareInsideNativeAdViewProvider): MediaView? {
    return null
  }

  fun getLogo(provider: EasySquareInsideNativeAdViewProvider): ImageView? {
    return null
  }
}
