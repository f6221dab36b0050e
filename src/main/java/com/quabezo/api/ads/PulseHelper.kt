/*
 * Fulfils the pulse helper contract by supplying a mediation-backed native ad adapter, built once
 * per helper from the given context.
 */
package com.quabezo.api.ads

import android.content.Context
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.core.ads.mediation.adapters.EasyMediationNativeAdAdapter
import com.gardenor.core.ads.pulse.EasyPulseHelper
import com.gardenor.core.helper.annotation.Helper

@Helper
class PulseHelper(context: Context) : EasyPulseHelper {
    override val nativeAdAdapter: EasyNativeAdAdapter<*, *> = EasyMediationNativeAdAdapter(context)
}
