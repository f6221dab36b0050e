/*
 * Base class for inter-article ad wrappers; it pairs an ad of any type with an inter-article view
 * provider that the factory builds during construction.
 */
package com.gardenor.core.ads.easy.nativead.interarticle

import android.content.Context
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper

abstract class EasyInterArticleNativeAdWrapper<AdType>(
    context: Context,
    ad: AdType,
    adViewProviderFactory: EasyNativeAdViewProviderFactory
) : EasyNativeAdWrapper<AdType, EasyInterArticleNativeAdViewProvider>(context, ad) {

  /**
   * Built once from the constructor's context; because it is a var, it can be replaced later.
   */
  override var adViewProvider: EasyInterArticleNativeAdViewProvider =
      adViewProviderFactory.buildEasyInterArticleNativeAdViewProvider(context)
}
