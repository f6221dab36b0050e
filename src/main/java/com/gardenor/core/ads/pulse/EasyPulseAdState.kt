/*
 * Models the states of a pulse-campaign native ad, where Ad carries the loaded ad along with the
 * context, campaign and adapter it needs later. Clicking or closing an Ad adds its campaign to the
 * dismissed set in prefs, and the manager checks that set before loading again. onDestroy gives
 * the ad back to the adapter once, and the ad getter throws after that.
 */
package com.gardenor.core.ads.pulse

import android.content.Context
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.util.datastore.addToSet

sealed interface EasyPulseAdState<out T> {
    object Loading : EasyPulseAdState<Nothing>
    object NoAd : EasyPulseAdState<Nothing>
    data class Error(val error: Throwable?) : EasyPulseAdState<Nothing>

    object Closed : EasyPulseAdState<Nothing>

    class Ad<T> internal constructor(
        private val context: Context,
        private val pulseCampaign: String,
        private val adapter: EasyNativeAdAdapter<*, *>,
        private var _ad: T?,
    ) : EasyPulseAdState<T> {
        val ad: T
            // make sure this API cannot be used after disposal
            get() = if (isDestroyed)
                throw IllegalStateException("Ad is unavailable after destroy")
            else
                requireNotNull(_ad)

        private var isDestroyed = false

        /**
         * A click counts as a dismissal, so the campaign is not offered again.
         */
        suspend fun onClicked() = onClosed()

        suspend fun onClosed() {
            context.prefs.addToSet(EasyPulseManager.DISMISSED_PULSE_CAMPAIGNS, pulseCampaign)
        }

        @Synchronized
        fun onDestroy() {
            if (isDestroyed) return

            // The ad is read before isDestroyed is set, because the getter throws once the flag is
            // true.
            adapter.destroy(ad)
            isDestroyed = true
            _ad = null
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Ad<*>

            if (pulseCampaign != other.pulseCampaign) return false
            // Equality and hash depend on isDestroyed and _ad, so an Ad's equality and hash change
            // after onDestroy.
            if (isDestroyed != other.isDestroyed) return false
            if (_ad != other._ad) return false

            return true
        }

        override fun hashCode(): Int {
            var result = pulseCampaign.hashCode()
            result = 31 * result + isDestroyed.hashCode()
            result = 31 * result + (_ad?.hashCode() ?: 0)
            return result
        }
    }
}
