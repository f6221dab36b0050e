/*
 * Base class for rectangle ad wrappers; it builds its rectangle view provider from the factory
 * during construction and reports no logo URL.
 */
package com.gardenor.core.ads.easy.nativead.rectangle

import android.content.Context
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper

abstract class EasyRectangleNativeAdWrapper<AdType>(
    context: Context,
    ad: AdType,
    adViewProviderFactory: EasyNativeAdViewProviderFactory
) : EasyNativeAdWrapper<AdType, EasyRectangleNativeAdViewProvider>(context, ad) {

  override var adViewProvider: EasyRectangleNativeAdViewProvider =
      adViewProviderFactory.buildEasyRectangleNativeAdViewProvider(context)

  /**
   * Always null, which matches the provider's logo slot, also null by default.
   */
  override val logoUrl: String?
    get() = null
}
