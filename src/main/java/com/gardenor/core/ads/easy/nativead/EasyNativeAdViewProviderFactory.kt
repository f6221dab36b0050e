/*
 * Picks the view provider for a native ad format. The open builder methods let a subclass replace
 * the provider for one format without changing the others. autoMargin is stored for outside use
 * and is not read here.
 */
package com.gardenor.core.ads.easy.nativead

import android.content.Context
import com.gardenor.core.ads.easy.nativead.interarticle.EasyInterArticleNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.interarticle.EasyInterArticleNativeAdViewProviderImpl
import com.gardenor.core.ads.easy.nativead.rectangle.EasyRectangleNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.rectangle.EasyRectangleNativeAdViewProviderImpl
import com.gardenor.core.ads.easy.nativead.square.EasySquareInsideNativeAdViewProvider
import com.gardenor.core.ads.easy.nativead.square.EasySquareInsideNativeAdViewProviderImpl

open class EasyNativeAdViewProviderFactory(
        val autoMargin: Boolean = true
) {
    /**
     * The when is exhaustive over the format enum, so a new format must be added here.
     * RECTANGLE_INSIDE and RECTANGLE_LIST share one builder, so RECTANGLE_LIST yields
     * EasyRectangleNativeAdViewProviderImpl unless a subclass overrides
     * buildEasyRectangleNativeAdViewProvider.
     */
    fun buildNativeAdViewProvider(context: Context, format: EasyNativeAdFormat): EasyNativeAdViewProvider =
            when (format) {
                EasyNativeAdFormat.INTER_ARTICLE -> buildEasyInterArticleNativeAdViewProvider(context)
                EasyNativeAdFormat.RECTANGLE_INSIDE, EasyNativeAdFormat.RECTANGLE_LIST -> buildEasyRectangleNativeAdViewProvider(context)
                EasyNativeAdFormat.SQUARE_INSIDE -> buildSquareInsideNativeAdViewProvider(context)
            }

    /**
     * Override to supply a custom square-inside layout.
     */
    open fun buildSquareInsideNativeAdViewProvider(context: Context): EasySquareInsideNativeAdViewProvider =
            EasySquareInsideNativeAdViewProviderImpl(context)

    open fun buildEasyRectangleNativeAdViewProvider(context: Context): EasyRectangleNativeAdViewProvider =
            EasyRectangleNativeAdViewProviderImpl(context)

    open fun buildEasyInterArticleNativeAdViewProvider(context: Context): EasyInterArticleNativeAdViewProvider =
            EasyInterArticleNativeAdViewProviderImpl(context)
}
