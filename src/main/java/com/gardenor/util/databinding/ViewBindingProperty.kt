/*
 * Lazily creates a ViewBinding on the first read on the main thread and caches it. It also
 * registers a lifecycle observer that clears the cache on ON_DESTROY, first passing the binding to
 * onDestroyBinding when thisRef implements BindingCleaner. Subclasses supply the lifecycle owner
 * and the binding.
 */
package com.gardenor.util.databinding

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.gardenor.util.thread.isInMainThread
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

abstract class ViewBindingProperty<R, T : ViewBinding> : ReadOnlyProperty<R, T> {
    private val cleaner = Cleaner()
    private var viewBinding: T? = null
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        check(isInMainThread()) { "Current thread is not the main thread" }
        viewBinding?.let { return it }
        val lifecycle = getLifecycleOwner(thisRef).lifecycle
        // A destroyed lifecycle never dispatches ON_DESTROY again, so such a binding is not cached.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return bindView(thisRef)
        // This is null when thisRef does not implement BindingCleaner; onDestroy then only drops
        // the cache.
        cleaner.cleanable = thisRef as? BindingCleaner<T>
        lifecycle.addObserver(cleaner)
        return bindView(thisRef).also { viewBinding = it }
    }
    protected abstract fun getLifecycleOwner(thisRef: R): LifecycleOwner
    protected abstract fun bindView(thisRef: R): T
    private inner class Cleaner : DefaultLifecycleObserver {
        var cleanable: BindingCleaner<T>? = null
        override fun onDestroy(owner: LifecycleOwner) {
            // Unregistering lets the next uncached getValue add this same observer to a new
            // lifecycle.
            owner.lifecycle.removeObserver(this)
            cleanable?.onDestroyBinding(requireNotNull(viewBinding))
            cleanable = null
            viewBinding = null
        }
    }
}
