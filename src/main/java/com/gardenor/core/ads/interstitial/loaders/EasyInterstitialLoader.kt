/*
 * Base loader that decides when an interstitial may load and hands the actual loading and showing
 * to subclasses through doLoad and doShow. A load is allowed only if enough time has passed since
 * the shared manager's last interstitial, compared with capping, and the loader is also enabled
 * and not destroyed. load and show each run under their own mutex, so concurrent calls run one at
 * a time. show turns the subclass's event flow into a replayed shared flow tied to the activity,
 * forwards each event to the listener, and sets adShown so canShow turns false.
 */
package com.gardenor.core.ads.interstitial.loaders

import android.content.Context
import android.os.SystemClock
import androidx.activity.ComponentActivity
import androidx.annotation.CallSuper
import androidx.annotation.RestrictTo
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs
import com.gardenor.core.ads.interstitial.managers.EasyInterstitialManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class EasyInterstitialLoader<A : EasyInterstitialArgs>(
    context: Context
) {

    sealed interface Event {
        object Shown : Event
        object Clicked : Event
        data class AppEvent(val name: String, val info: String) : Event
        data class Closed(val error: Throwable? = null) : Event
    }

    interface Listener {
        fun onInterstitialLoaded(loadDuration: Long) {}
        fun onNoInterstitialToLoad() {}
        fun onInterstitialFailedToLoad(error: Throwable) {}
        fun onInterstitialShown(showDelay: Long) {}
        fun onInterstitialClicked() {}
        fun onInterstitialEvent(name: String, info: String) {}
        fun onInterstitialClosed(error: Throwable?) {}
    }

    protected abstract val args: A?
    internal val interstitialManager = EasyInterstitialManager.getInstance(context)

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    protected val adShown = MutableStateFlow(false)

    var listener: Listener? = null
    open var enabled = true
    open var capping = 0L
    abstract val adLoaded: Flow<Boolean>
    /**
     * Emits true only while the subclass reports a loaded ad and this loader has not yet shown
     * one.
     */
    val canShow by lazy {
        combine(adLoaded, adShown) { isLoaded, isShown -> isLoaded && !isShown }
    }
    internal var loadStart = 0L
    private var showEventsJob: Job? = null

    private var isDestroyed = false

    private val loadMutex = Mutex()
    private val showMutex = Mutex()

    suspend fun load() {
        loadMutex.withLock {
            // Time elapsed since the last interstitial, compared against the capping
            val needLoadInterstitial =
                System.currentTimeMillis() - interstitialManager.lastInterTimestamp
            if (!adLoaded.first() && enabled && !isDestroyed && needLoadInterstitial > capping && args != null) {
                // Once a load starts, doLoad and the listener callbacks run to the end even if the
                // calling coroutine is cancelled.
                withContext(NonCancellable) {
                    loadStart = SystemClock.elapsedRealtime()
                    try {
                        doLoad()
                        // Success is judged by adLoaded after doLoad returns; if doLoad returns
                        // normally with nothing loaded, the listener hears there was no
                        // interstitial.
                        if (adLoaded.first()) {
                            listener?.onInterstitialLoaded(SystemClock.elapsedRealtime() - loadStart)
                            interstitialManager.onInterstitialLoaded()
                        } else {
                            listener?.onNoInterstitialToLoad()
                        }
                    } catch (e: Exception) {
                        // Exceptions from doLoad are reported to the listener instead of being
                        // rethrown, so load returns normally.
                        listener?.onInterstitialFailedToLoad(e)
                    }
                }
            }
        }
    }

    open suspend fun show(activity: ComponentActivity): Flow<Event>? {
        // The observer is added on every call, even when show returns null; on activity destroy it
        // removes itself and destroys the loader only if an ad was shown.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                if (adShown.value) onDestroy()
            }
        })
        return showMutex.withLock {
            if (adShown.value || !adLoaded.first() || isDestroyed) return@withLock null
            val events = doShow(activity)?.let {
                adShown.value = true
                // Eager sharing with unlimited replay starts collecting the subclass flow at once,
                // so a caller that collects late still receives every event emitted before it did.
                val eventsCache = it.shareIn(
                    activity.lifecycleScope,
                    SharingStarted.Eagerly,
                    Int.MAX_VALUE
                )
                // Stops forwarding events from any earlier show so the listener is not notified
                // twice.
                showEventsJob?.cancel()
                showEventsJob = activity.lifecycleScope.launch {
                    eventsCache.collect {
                        when (it) {
                            is Event.Shown -> listener?.onInterstitialShown(SystemClock.elapsedRealtime() - loadStart)
                            is Event.Clicked -> listener?.onInterstitialClicked()
                            is Event.AppEvent -> listener?.onInterstitialEvent(
                                it.name,
                                it.info
                            )

                            is Event.Closed -> listener?.onInterstitialClosed(it.error)
                        }
                    }
                }
                eventsCache
            }
            events
        }
    }

    fun destroy() {
        onDestroy()
    }

    @CallSuper
    protected open fun onDestroy() {
        // Nothing in this class clears the flag, so after this point load and show both do
        // nothing.
        isDestroyed = true
        listener = null
    }

    protected abstract suspend fun doLoad()

    protected abstract fun doShow(activity: ComponentActivity): Flow<Event>?
}
