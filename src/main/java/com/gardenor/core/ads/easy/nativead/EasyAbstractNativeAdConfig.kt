/*
 * Holds the args a native ad adapter loads with, plus an optional listener for the results.
 */
package com.gardenor.core.ads.easy.nativead

open class EasyAbstractNativeAdConfig<Args : Any, AdType>(
    val args: Args,
    val listener: EasyNativeAdListener<AdType>? = null
)
