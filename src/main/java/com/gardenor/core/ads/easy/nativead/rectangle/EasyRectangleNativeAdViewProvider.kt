/*
 * Rectangle view provider contract whose defaults send subtitle, logo and description through
 * RectangleAdViews. That object returns null for each of them, so these three slots resolve to
 * null unless an implementation overrides them.
 */
package com.gardenor.core.ads.easy.nativead.rectangle

import android.widget.ImageView
import android.widget.TextView
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProvider

interface EasyRectangleNativeAdViewProvider : EasyNativeAdViewProvider {
  override val subtitle: TextView?
    get() = RectangleAdViews.getSubtitle(this)

  override val logo: ImageView?
    get() = RectangleAdViews.getLogo(this)

  override val description: TextView?
    get() = RectangleAdViews.getDescription(this)
}
