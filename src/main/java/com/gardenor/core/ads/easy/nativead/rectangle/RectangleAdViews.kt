/*
 * Supplies the description, logo and subtitle views for rectangle providers; each method ignores
 * its provider and returns null.
 */
package com.gardenor.core.ads.easy.nativead.rectangle

import android.widget.ImageView
import android.widget.TextView

object RectangleAdViews {

  fun getDescription(provider: EasyRectangleNativeAdViewProvider): TextView? {
    return null
  }

  fun getLogo(provider: EasyRectangleNativeAdViewProvider): ImageView? {
    return null
  }

  fun getSubtitle(provider: EasyRectangleNativeAdViewProvider): TextView? {
    return null
  }
}
