/*
 * Supplies the subtitle view for inter-article providers and returns null for any provider.
 */
package com.gardenor.core.ads.easy.nativead.interarticle

import android.widget.TextView

object InterArticleAdViews {

  fun getSubtitle(provider: EasyInterArticleNativeAdViewProvider): TextView? {
    return null
  }
}
