/*
 * Tries a list of child interstitial loaders, built from the mediation args, one at a time in
 * order and keeps the first one that loads an ad. adLoaded reports whether such a winner is held,
 * show hands off to it, and destroy is passed on to every child.
 */
package com.gardenor.core.ads.mediation.loaders

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.gardenor.core.ads.interstitial.loaders.EasyInterstitialLoader
import com.gardenor.core.ads.mediation.models.EasyMediationArgs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class EasyMediationInterstitialLoader(
    context: Context,
    override val args: EasyMediationArgs
) : EasyInterstitialLoader<EasyMediationArgs>(context) {

    /**
     * Children are created once, at construction, in the order the args list them.
     */
    private val loaders = args.interstitalArgs()
        .map { it.createInterstitialContainer(context) }

    private val loadedLoader = MutableStateFlow<EasyInterstitialLoader<*>?>(null)

    override val adLoaded: Flow<Boolean> = loadedLoader.map { it != null }

    override suspend fun doLoad() {
        // Each load finishes before adLoaded is checked, so with three children where the second
        // succeeds, the third is never loaded.
        loaders.forEach { loader ->
            // Only load failures of the child loaders are forwarded to this loader's listener.
            loader.listener = object : Listener {
                override fun onInterstitialFailedToLoad(error: Throwable) {
                    this@EasyMediationInterstitialLoader.listener?.onInterstitialFailedToLoad(error)
                }
            }
            loader.load()
            if (loader.adLoaded.first()) {
                loadedLoader.value = loader
                return
            }
        }
        // If no child loaded, any earlier winner is cleared, so adLoaded emits false.
        loadedLoader.value = null
    }

    override fun doShow(activity: ComponentActivity): Flow<Event> {
        // This class's show does not call this; it hands off to the child loader instead.
        throw UnsupportedOperationException()
    }

    override fun onDestroy() {
        super.onDestroy()
        loaders.forEach { it.destroy() }
    }

    override suspend fun show(activity: ComponentActivity): Flow<Event>? {
        // The children are destroyed when the activity is destroyed, but only if the ad was shown.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                if (adShown.value) {
                    onDestroy()
                }
            }
        })
        // Returns null when no child has loaded an ad.
        return loadedLoader.value?.show(activity)
    }
}
