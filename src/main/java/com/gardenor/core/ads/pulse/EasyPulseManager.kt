/*
 * A process-wide singleton that decides whether to show the current pulse campaign's native ad and
 * turns the adapter's event stream into EasyPulseAdState values. A request passes three checks in
 * order: a fresh app profile exists, it names a campaign, and that campaign is not in the
 * dismissed set in DataStore. Only then does it load through the helper's adapter. A click records
 * the campaign as dismissed and emits Closed, and reset empties the dismissed set. The Java bridge
 * collects the same flow and calls a listener.
 */
package com.gardenor.core.ads.pulse

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.core.ads.interfaces.EasyNativeArgs
import com.gardenor.core.ads.util.NativeEvent
import com.gardenor.core.ads.util.loadNativeAd
import com.gardenor.core.appprofile.EasyAppProfile
import com.gardenor.core.appprofile.EasyAppProfileManager
import com.gardenor.core.helper.HelperProvider
import com.gardenor.util.datastore.getValue
import com.gardenor.util.datastore.remove
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.scan

/**
 * A top-level delegate, so every Context shares one DataStore for this name; both the manager and
 * Ad.onClosed write through it.
 */
val Context.prefs: DataStore<Preferences> by preferencesDataStore("wbdPulse")

class EasyPulseManager private constructor(context: Context) {
    private val prefs: DataStore<Preferences>
        get() = appContext.prefs

    interface Listener<T> {
        fun onLoaded(ad: EasyPulseAdState.Ad<T>)
        fun onClosed()
    }

    // Keeps the application context because the singleton lives as long as the process.
    private val appContext: Context = context.applicationContext
    private val appProfileManager = EasyAppProfileManager.get(context)
    private val helper = HelperProvider.get(context).getHelper(EasyPulseHelper::class.java)

    @JvmName("requestPulseNativeAd")
    fun <T> requestPulseNativeAd_useOnlyInJava(args: EasyNativeArgs, listener: Listener<T>) {
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            getPulseNativeAd<T>(args).collect { state ->
                if (state is EasyPulseAdState.Ad<T>) {
                    withContext(Dispatchers.Main.immediate) {
                        listener.onLoaded(state)
                    }
                } else if (state == EasyPulseAdState.Closed) {
                    withContext(Dispatchers.Main.immediate) {
                        listener.onClosed()
                    }
                }
            }
        }
    }

    suspend fun <T> getPulseNativeAd(
        args: EasyNativeArgs,
    ): Flow<EasyPulseAdState<T>> {
        // Each check below ends the flow with a single NoAd: no profile, no campaign, or a
        // campaign already in the dismissed set.
        val profile = appProfileManager.getFreshProfile<EasyAppProfile>()
            ?: return flowOf(EasyPulseAdState.NoAd)
        val pulseCampaign = profile.pulseCampaign
            ?: return flowOf(EasyPulseAdState.NoAd)

        val dismissedPulseCampaigns = prefs.getValue(DISMISSED_PULSE_CAMPAIGNS, emptySet())
        if (dismissedPulseCampaigns.contains(pulseCampaign))
            return flowOf(EasyPulseAdState.NoAd)

        val adapter = @Suppress("UNCHECKED_CAST") (helper.nativeAdAdapter as EasyNativeAdAdapter<out Any, EasyNativeArgs>)
        // scan emits Loading first, then one state per event. For example, events Load then Click
        // produce Loading, Ad, Closed, and the Click step records the dismissal only if the
        // previous state was an Ad. Events that match no case keep the previous state.
        return adapter.loadNativeAd(args = args, observeClick = true)
            .scan<NativeEvent<Any>, EasyPulseAdState<T>>(EasyPulseAdState.Loading) { state, event ->
                when (event) {
                    is NativeEvent.Load -> EasyPulseAdState.Ad(
                        appContext,
                        pulseCampaign,
                        adapter,
                        @Suppress("UNCHECKED_CAST") (event.ad as T),
                    )
                    is NativeEvent.Error -> EasyPulseAdState.Error(event.error)
                    is NativeEvent.NoNative -> EasyPulseAdState.NoAd
                    is NativeEvent.Click -> {
                        (state as? EasyPulseAdState.Ad<*>)?.onClicked()
                        EasyPulseAdState.Closed
                    }

                    else -> state
                }
            }
    }

    // Clears the whole dismissed set, so every campaign can be offered again.
    suspend fun reset() {
        prefs.remove(DISMISSED_PULSE_CAMPAIGNS)
    }

    companion object {
        @Volatile
        private var INSTANCE: EasyPulseManager? = null

        @JvmStatic
        fun get(context: Context) = INSTANCE ?: synchronized(EasyPulseManager::class) {
            INSTANCE ?: EasyPulseManager(context).also { INSTANCE = it }
        }

        internal val DISMISSED_PULSE_CAMPAIGNS = stringSetPreferencesKey("dismissedPulseCampaigns")
    }
}
