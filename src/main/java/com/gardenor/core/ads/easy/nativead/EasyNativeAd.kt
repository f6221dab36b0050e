/*
 * A FrameLayout that shows a native ad by handing its configuration, targeting and lifecycle calls
 * to an EasyDfpNativeAd built in the constructor. Assigning configs passes them to that
 * implementation and, for the square-inside format, also paints the view's own background. Setting
 * target forwards the value unchanged, and destroy, hit and load go straight through.
 */
package com.gardenor.core.ads.easy.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.gardenor.core.ads.easy.AdServer
import com.gardenor.core.ads.easy.EasyAdManager
import com.gardenor.core.ads.easy.R
import com.gardenor.core.ads.google.dfp.nativead.EasyDfpNativeAd
import com.gardenor.core.ads.google.dfp.nativead.EasyDfpNativeAdConfig
import com.gardenor.core.ads.mediation.nativead.EasyMediationNativeAdConfig

class EasyNativeAd : FrameLayout {

    /**
     * Holds optional per-source configs; format defaults to SQUARE_INSIDE and the view-provider
     * factory defaults to a fresh instance.
     */
    class Configs(
        val smartAndMediation: EasyMediationNativeAdConfig? = null,
        val dfp: EasyDfpNativeAdConfig? = null,
        val format: EasyNativeAdFormat? = EasyNativeAdFormat.SQUARE_INSIDE,
        val adViewProviderFactory: EasyNativeAdViewProviderFactory = EasyNativeAdViewProviderFactory()
    )

    /**
     * Set in each constructor by a when used as an expression, so it must cover every AdServer
     * value; DFP is the only branch.
     */
    private val nativeAdImpl: EasyDfpNativeAd

    var configs: Configs? = null
        set(value) {
            field = value

            // A null value is stored, but nothing is forwarded and the background is left as it
            // was.
            value?.let {
                nativeAdImpl.configure(it)

                // The background is set only for SQUARE_INSIDE, and a later config with another
                // format does not reset it.
                if (it.format == EasyNativeAdFormat.SQUARE_INSIDE) {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.easy_native_ad_square_background))
                }
            }
        }

    var target: String? = null
        set(value) {
            field = value
            // Unlike configs, a null target is forwarded too.
            nativeAdImpl.setTarget(value)
        }

    constructor(context: Context) : super(context) {
        nativeAdImpl = when (EasyAdManager.APP_AD_SERVER) {
            AdServer.DFP -> EasyDfpNativeAd(context, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        nativeAdImpl = when (EasyAdManager.APP_AD_SERVER) {
            AdServer.DFP -> EasyDfpNativeAd(context, this)
        }
    }

    fun destroy() = nativeAdImpl.destroy()

    fun hit() = nativeAdImpl.hit()

    fun load() = nativeAdImpl.load()
}
