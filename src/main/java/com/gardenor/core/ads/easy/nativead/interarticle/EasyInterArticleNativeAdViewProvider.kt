/*
 * Defines the inter-article view provider contract; its subtitle slot always resolves through
 * InterArticleAdViews, which returns null.
 */
package com.gardenor.core.ads.easy.nativead.interarticle

import android.widget.TextView
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProvider

interface EasyInterArticleNativeAdViewProvider : EasyNativeAdViewProvider {
  override val subtitle: TextView?
    get() = InterArticleAdViews.getSubtitle(this)
}
