/*
 * Square-inside provider contract whose media, logo, cover and subtitle defaults all resolve to
 * null through SquareInsideAdViews; implementations supply the other views.
 */
package com.gardenor.core.ads.easy.nativead.square

import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProvider

interface EasySquareInsideNativeAdViewProvider : EasyNativeAdViewProvider {
  override val media: MediaView?
    get() = SquareInsideAdViews.getMedia(this)

  override val logo: ImageView?
    get() = SquareInsideAdViews.getLogo(this)

  override val cover: ImageView?
    get() = SquareInsideAdViews.getCover(this)

  override val subtitle: TextView?
    get() = SquareInsideAdViews.getSubtitle(this)

  /**
   * Switches the title block between vertically centered and top-aligned. The square-inside
   * wrapper calls it after each description bind.
   */
  fun centerTitle(center: Boolean)
}
