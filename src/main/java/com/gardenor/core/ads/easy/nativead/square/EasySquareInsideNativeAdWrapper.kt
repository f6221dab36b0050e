/*
 * Base class for square-inside ad wrappers. It builds its provider from the factory, reports a
 * cover type of -1 and no cover URL, and realigns the title after each description bind.
 */
package com.gardenor.core.ads.easy.nativead.square

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import com.gardenor.core.ads.easy.nativead.EasyNativeAdViewProviderFactory
import com.gardenor.core.ads.easy.nativead.EasyNativeAdWrapper

abstract class EasySquareInsideNativeAdWrapper<AdType>(
    context: Context,
    ad: AdType,
    adViewProviderFactory: EasyNativeAdViewProviderFactory
) : EasyNativeAdWrapper<AdType, EasySquareInsideNativeAdViewProvider>(context, ad) {

  override var adViewProvider: EasySquareInsideNativeAdViewProvider =
      adViewProviderFactory.buildSquareInsideNativeAdViewProvider(context)

  override val coverType: Int = -1

  override val coverUrl: String?
    get() = null

  /**
   * The base class binds the text first. The title is then centered vertically when the
   * description is null or has zero length, and top-aligned otherwise.
   */
  override fun bindDescription(textView: TextView, description: String?) {
    super.bindDescription(textView, description)
    adViewProvider.centerTitle(TextUtils.isEmpty(description))
  }
}
