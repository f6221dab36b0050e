/*
 * Pairs mediation args with an optional listener for untyped ads in the native-ad config base
 * type, adding no behavior of its own.
 */
package com.gardenor.core.ads.mediation.nativead

import com.gardenor.core.ads.easy.nativead.EasyAbstractNativeAdConfig
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener
import com.gardenor.core.ads.mediation.models.EasyMediationArgs

/**
 * The listener defaults to null, so args alone are enough.
 */
class EasyMediationNativeAdConfig(
    args: EasyMediationArgs,
    listener: EasyNativeAdListener<Any>? = null,
) : EasyAbstractNativeAdConfig<EasyMediationArgs, Any>(args, listener)
