/*
 * Wraps a read-only Map and forwards every Map member to it, so keys, values, entries, lookups,
 * size, equality, hash and text all reflect the delegate's current contents rather than a
 * snapshot. Holders of the view see only the read-only Map interface.
 */
package com.gardenor.util.collection.internal

/**
 * View of [Map] interface that deactivates all mutating functions
 */
class ImmutableMapView<K, V>(private val delegate: Map<K, V>) : Map<K, V> {
    override val entries: Set<Map.Entry<K, V>>
        get() = delegate.entries
    override val keys: Set<K>
        get() = delegate.keys

    override val size: Int
        get() = delegate.size

    override val values: Collection<V>
        get() = delegate.values

    override fun toString(): String {
        return delegate.toString()
    }

    override fun equals(other: Any?): Boolean {
        // Identity is checked first, then delegate equality; hashCode also forwards, so a map
        // equal to this view has the same hash.
        return this === other || delegate == other
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }

    override fun containsKey(key: K): Boolean {
        return delegate.containsKey(key)
    }

    override fun containsValue(value: V): Boolean {
        return delegate.containsValue(value)
    }

    override fun get(key: K): V? {
        return delegate[key]
    }

    override fun isEmpty(): Boolean {
        return delegate.isEmpty()
    }

}
