/*
 * Pairs a pulse ad action event with the native ad state loaded for it.
 */
package com.quabezo.models.events.ad

import com.google.android.gms.ads.nativead.NativeAd
import com.gardenor.core.ads.pulse.EasyPulseAdState

data class PulseLoadedEvent(
        val source: PulseAdActionEvent,
        val ad: EasyPulseAdState.Ad<NativeAd>
)
