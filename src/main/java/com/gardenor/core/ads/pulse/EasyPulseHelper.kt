package com.gardenor.core.ads.pulse

import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter

/**
 * Bound by the app: gives the adapter that loads pulse native ads.
 */
interface EasyPulseHelper {
    val nativeAdAdapter: EasyNativeAdAdapter<*, *>
}
