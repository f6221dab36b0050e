/*
 * Gives activities ad support by replacing the coordinator delegate with an ads-aware one on first
 * use. Scroll-up ad arguments default to null, and the scroll-up ad is read from that delegate.
 */
package com.gardenor.core.ads.activities

import com.gardenor.core.ads.delegates.EasyCoordinatorAdActivityDelegate
import com.gardenor.core.ads.interfaces.IEasyCoordinatorAdActivity
import com.gardenor.core.ads.mediation.models.EasyMediationArgs
import com.gardenor.core.ads.scrollup.EasyNativeScrollUpAd
import com.gardenor.core.coordinator.activities.EasyCoordinatorActivity

abstract class EasyCoordinatorAdActivity : EasyCoordinatorActivity(), IEasyCoordinatorAdActivity {
    override fun getEasyCoordinatorDelegate(): EasyCoordinatorAdActivityDelegate =
        synchronized(this) {
            // Runs under the activity lock, so concurrent first calls share one delegate. A
            // delegate of any other type is replaced and stored.
            mDelegate as? EasyCoordinatorAdActivityDelegate ?: EasyCoordinatorAdActivityDelegate()
                .also { mDelegate = it }
        }

    /**
     * Subclasses override this to supply arguments. Null is the default.
     */
    override val nativeScrollUpArgs: EasyMediationArgs?
        get() = null // Default behaviour

    val nativeScrollUpAd: EasyNativeScrollUpAd?
        get() = easyCoordinatorDelegate.nativeScrollUpAd
}
