/*
 * Adds Compose-observable load status to a banner wrapper. Subclasses produce the banner event
 * flow, and this class shares that flow and mirrors its events into isBannerLoaded.
 */
package com.gardenor.core.ads.compose

import android.view.View
import androidx.annotation.CallSuper
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.gardenor.core.ads.interfaces.EasyBannerArgs
import com.gardenor.core.ads.util.BannerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

@Stable
abstract class EasyBannerContainerState<V : View>(
    private val scope: CoroutineScope,
    bannerView: V?,
    isVertical: Boolean,
) : EasyBannerWrapper<V>(
    bannerView = bannerView,
    isVertical = isVertical,
) {
    /**
     * Becomes true on Load and false on NoBanner, close or destroy. Other events leave it
     * unchanged.
     */
    var isBannerLoaded: Boolean by mutableStateOf(false)

    @CallSuper
    open fun close() {
        isBannerLoaded = false
    }

    override fun destroy() {
        super.destroy()
        isBannerLoaded = false
    }

    private var bannerEventsJob: Job? = null

    /**
     * Called only when a banner view exists.
     */
    protected abstract fun loadBanners(bannerView: V, vararg bannerArgs: EasyBannerArgs): Flow<BannerEvent>

    fun loadBanners(vararg bannerArgs: EasyBannerArgs): Flow<BannerEvent> {
        // Without a view, the caller gets a single NoBanner event, and isBannerLoaded is left
        // unchanged.
        val view = bannerView ?: return flowOf(BannerEvent.NoBanner)
        // Eager sharing starts the upstream at once. The unbounded replay lets both the internal
        // collector and the caller see every event, even if they subscribe late.
        val events = loadBanners(view, *bannerArgs).shareIn(scope, SharingStarted.Eagerly, Integer.MAX_VALUE)
        // Cancelling the previous collector stops an older load from changing isBannerLoaded after
        // a newer one starts.
        bannerEventsJob?.cancel()
        bannerEventsJob = scope.launch {
            launch {
                events.collect { event ->
                    when (event) {
                        is BannerEvent.NoBanner -> isBannerLoaded = false
                        is BannerEvent.Load -> isBannerLoaded = true
                        else -> Unit
                    }
                }
            }
        }
        return events
    }
}
