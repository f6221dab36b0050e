/*
 * Backs a nullable property with a weak reference: reads return the stored object until it is
 * garbage-collected, then null.
 */
package com.gardenor.util.memory

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private class WeakReferenceDelegate<T>(
    initValue: T? = null
) : ReadWriteProperty<Any?, T?> {
    private var ref = initValue?.let { WeakReference(it) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return ref?.get()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Drops the old reference before replacing it; assigning null leaves ref null, so later
        // reads return null.
        ref?.clear()
        ref = value?.let { WeakReference(it) }
    }
}

/**
 * Delegate to have a property being a WeakReference
 */
fun <T> weakRef(initValue: T? = null): ReadWriteProperty<Any?, T?> = WeakReferenceDelegate(initValue)
