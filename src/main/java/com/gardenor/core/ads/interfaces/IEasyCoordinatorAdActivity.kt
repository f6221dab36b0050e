package com.gardenor.core.ads.interfaces

import com.gardenor.core.ads.mediation.models.EasyMediationArgs

/**
 * A coordinator activity that may show a native scroll-up ad, loaded with these args.
 */
interface IEasyCoordinatorAdActivity {
    val nativeScrollUpArgs: EasyMediationArgs?
}
