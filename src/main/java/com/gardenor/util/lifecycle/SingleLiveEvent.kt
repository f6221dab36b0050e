/*
 * Delivers each value set through setValue at most once to each observer that was registered
 * before that call. observe wraps every observer and stores, keyed by the wrapper, the real
 * observer together with a flag that starts false. setValue raises every flag before delegating,
 * and a wrapper forwards a change only when it can flip its own flag from true to false. Because
 * the flag starts false, a value already held at the time observe is called is not delivered to
 * the new observer.
 */
package com.gardenor.util.lifecycle

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lets observers know when a new value is emitted.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pendingObservers = ConcurrentHashMap<Observer<in T?>, Pair<Observer<in T?>, AtomicBoolean>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        val wrapperObserver: Observer<T?> = object : Observer<T?> {
            override fun onChanged(t: T?) {
                synchronized(pendingObservers) {
                    // Here this is the wrapper, which is the map key, so the lookup finds this
                    // observer's own entry; after removal the entry is null and nothing is
                    // forwarded.
                    val wrapper = pendingObservers[this]
                    if (wrapper?.second?.compareAndSet(true, false) == true) {
                        wrapper.first.onChanged(t)
                    }
                }
            }
        }
        synchronized(pendingObservers) {
            pendingObservers[wrapperObserver] = observer to AtomicBoolean(false)
        }
        super.observe(owner, wrapperObserver)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T?>) {
        super.removeObserver(observer)
        synchronized(pendingObservers) {
            val iterator = pendingObservers.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val wrapper = entry.key
                val actual = entry.value.first
                // Either the wrapper or the original observer is matched, so callers can pass back
                // the original. Only the first match is removed, so an observer registered twice
                // keeps its other wrapper.
                if (observer == wrapper || observer == actual) {
                    super.removeObserver(wrapper)
                    iterator.remove()
                    break
                }
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        synchronized(pendingObservers) {
            pendingObservers.values.forEach { it.second.set(true) }
        }
        super.setValue(value)
    }
}
