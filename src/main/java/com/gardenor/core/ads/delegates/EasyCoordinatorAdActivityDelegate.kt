/*
 * Extends the coordinator activity delegate so that, on creation, an activity implementing
 * IEasyCoordinatorAdActivity with non-null nativeScrollUpArgs gets a native scroll-up ad attached
 * to the coordinator layout.
 */
package com.gardenor.core.ads.delegates

import android.os.Bundle
import com.gardenor.core.ads.interfaces.IEasyCoordinatorAdActivity
import com.gardenor.core.ads.mediation.models.EasyMediationArgs
import com.gardenor.core.ads.scrollup.EasyNativeScrollUpAd
import com.gardenor.core.coordinator.delegates.EasyCoordinatorActivityDelegate

open class EasyCoordinatorAdActivityDelegate : EasyCoordinatorActivityDelegate() {
    /**
     * Stays null when the activity supplies no scroll-up args.
     */
    var nativeScrollUpAd: EasyNativeScrollUpAd? = null
        private set

    private fun addNativeScrollUpAd(args: EasyMediationArgs) {
        nativeScrollUpAd = EasyNativeScrollUpAd.createWith(args, null, mEasyCoordinatorLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (mEasyToolBarActivity as? IEasyCoordinatorAdActivity)?.nativeScrollUpArgs?.let { addNativeScrollUpAd(it) }
    }
}
