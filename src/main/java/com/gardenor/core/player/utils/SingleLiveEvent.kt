package com.gardenor.core.player.utils

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 *
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observable if there's an
 * explicit call to setValue() or call().
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * Keyed by the wrapper registered with LiveData. The value pairs the caller's observer with a
     * flag that setValue raises, so each value reaches each observer at most once.
     */
    private val pendingObservers =
        ConcurrentHashMap<Observer<in T>, Pair<Observer<in T>, AtomicBoolean>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = object : Observer<T> {
            override fun onChanged(t: T) {
                synchronized(pendingObservers) {
                    // Once the wrapper has been removed the lookup misses and the value is
                    // dropped.
                    val (observer, pending) = pendingObservers[this] ?: return
                    // Clearing the flag here makes a redelivery on reactivation, such as after
                    // rotation, find it false and skip.
                    if (pending.compareAndSet(true, false)) {
                        observer.onChanged(t)
                    }
                }
            }
        }
        // The flag starts false, so a value set before observe is never delivered to this
        // observer.
        synchronized(pendingObservers) { pendingObservers[wrapper] = observer to AtomicBoolean(false) }

        super.observe(owner, wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        super.removeObserver(observer)
        synchronized(pendingObservers) {
            val it = pendingObservers.iterator()
            while (it.hasNext()) {
                val (wrapperObserver, pendingObserver) = it.next()
                // Either the wrapper or the caller's own observer may be passed in. Only the first
                // match is removed.
                if (observer == wrapperObserver || observer == pendingObserver.first) {
                    super.removeObserver(wrapperObserver)
                    it.remove()
                    break
                }
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        synchronized(pendingObservers) {
            // Flags are raised before super.setValue dispatches, so every observer registered at
            // this point is eligible for this value.
            pendingObservers.values.forEach { it.second.set(true) }
        }
        super.setValue(value)
    }
}
