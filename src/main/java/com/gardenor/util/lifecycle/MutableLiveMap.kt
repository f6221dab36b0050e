/*
 * Wraps a mutable map in a LiveDataCollection so that it works as an ordinary MutableMap while
 * each change is followed by refresh(). Reads go to collection, and every write goes to the map
 * returned by internalGetCollection(). Depending on the method, refresh() runs after every write
 * or only when the returned value shows the content changed. The entries, keys and values views
 * are wrapped so that writes made through them follow the same rule.
 */
package com.gardenor.util.lifecycle

import android.os.Build
import androidx.annotation.RequiresApi
import com.gardenor.util.collection.internal.ImmutableMapView
import java.util.function.BiConsumer
import java.util.function.BiFunction
import java.util.function.Function
import java.util.function.Predicate

/**
 * initValues seeds the map, and the two conversion functions default to copying through
 * toMutableMap and toMap. They are handed to LiveDataCollection together with a function that
 * wraps a map in ImmutableMapView.
 */
class MutableLiveMap<K, V : Any>(
    initValues: Map<K, V> = emptyMap(),
    toMutableCollection: (Map<K, V>) -> MutableMap<K, V> = { it.toMutableMap() },
    toCollection: (MutableMap<K, V>) -> Map<K, V> = { it.toMap() },
) : LiveDataCollection<Map<K, V>, MutableMap<K, V>>(
    initValues, toMutableCollection, toCollection, { ImmutableMapView(it) }), MutableMap<K, V> {
    // Created on first access from collection's view and reused afterwards.
    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> by lazy { UpdatingSet(collection.entries) }
    override val keys: MutableSet<K> by lazy { UpdatingSet(collection.keys) }
    override val values: MutableCollection<V> by lazy { UpdatingCollection(collection.values) }

    // Refreshes even when the map was already empty.
    override fun clear() {
        internalGetCollection().clear().also { refresh() }
    }

    // Refreshes after every call, even if the function left the mapping unchanged.
    @RequiresApi(Build.VERSION_CODES.N)
    override fun compute(key: K, remappingFunction: BiFunction<in K, in V?, out V?>): V? =
        internalGetCollection().compute(key, remappingFunction).also { refresh() }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun computeIfAbsent(key: K, mappingFunction: Function<in K, out V>): V =
        internalGetCollection().computeIfAbsent(key, mappingFunction).also { refresh() }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun computeIfPresent(key: K, remappingFunction: BiFunction<in K, in V, out V?>): V? =
        internalGetCollection().computeIfPresent(key, remappingFunction).also { refresh() }

    override fun containsKey(key: K): Boolean = collection.containsKey(key)

    override fun containsValue(value: V): Boolean = collection.containsValue(value)

    @RequiresApi(Build.VERSION_CODES.N)
    override fun forEach(action: BiConsumer<in K, in V>) = collection.forEach(action)

    override fun get(key: K): V? = collection[key]

    @RequiresApi(Build.VERSION_CODES.N)
    override fun getOrDefault(key: K, defaultValue: V): V = collection.getOrDefault(key, defaultValue)


    override val size: Int get() = collection.size

    override fun isEmpty(): Boolean = collection.isEmpty()

    @RequiresApi(Build.VERSION_CODES.N)
    override fun merge(key: K, value: V, remappingFunction: BiFunction<in V, in V, out V?>): V? =
        internalGetCollection().merge(key, value, remappingFunction).also { refresh() }

    // Refreshes unless the old value equals the new one. For example, put("a", 1) when "a" already
    // maps to 1 returns 1 and skips refresh().
    override fun put(key: K, value: V): V? =
        internalGetCollection().put(key, value).also { if (it != value) refresh() }

    override fun putAll(from: Map<out K, V>) =
        internalGetCollection().putAll(from).also { refresh() }

    // A null result means no mapping existed and the value was inserted, so only that case
    // refreshes.
    @RequiresApi(Build.VERSION_CODES.N)
    override fun putIfAbsent(key: K, value: V): V? =
        internalGetCollection().putIfAbsent(key, value).also { if (it == null) refresh() }

    // The safe call skips refresh() when the key was absent. V is non-null, so a null result can
    // only mean there was no mapping.
    override fun remove(key: K): V? =
        internalGetCollection().remove(key)?.also { refresh() }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun replaceAll(function: BiFunction<in K, in V, out V>) =
        internalGetCollection().replaceAll(function).also { refresh() }

    /**
     * Replaces the content of the underlying collection by a new one.
     * @param collection the new collection used to replace content
     */
    override fun replace(collection: Map<K, V>) = internalGetCollection().run {
        // Clears and refills the same backing map, then refreshes once after both steps rather
        // than between them.
        clear()
        putAll(collection)
        refresh()
    }

    // Java8
    @RequiresApi(Build.VERSION_CODES.N)
    override fun remove(key: K, value: V): Boolean =
        internalGetCollection().remove(key, value).also { if (it) refresh() }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun replace(key: K, oldValue: V, newValue: V): Boolean =
        internalGetCollection().replace(key, oldValue, newValue).also { if (it) refresh() }

    // Refreshes only when the key existed and its old value differs from the new one.
    @RequiresApi(Build.VERSION_CODES.N)
    override fun replace(key: K, value: V): V? =
        internalGetCollection().replace(key, value).also { if (it != null && it != value) refresh() }

    // equals and hashCode go to the wrapped set, so the view compares like any other Set with the
    // same elements.
    private inner class UpdatingSet<T>(delegate: MutableSet<T>) : UpdatingCollection<T>(delegate), MutableSet<T> {
        private val set = delegate
        override fun equals(other: Any?): Boolean = other === this || set == other
        override fun hashCode(): Int = set.hashCode()
    }

    // Collection view whose mutations refresh this live map.
    private open inner class UpdatingCollection<T> constructor(private val delegate: MutableCollection<T>) : MutableCollection<T> {
        /**
         * Each write refreshes only when the delegate reports a change; clear is the exception and
         * always refreshes.
         */
        override fun add(element: T) = internalGetCollection().run {
            delegate.add(element).also { if (it) refresh() }
        }

        override fun addAll(elements: Collection<T>) = internalGetCollection().run {
            delegate.addAll(elements).also { if (it) refresh() }
        }

        override fun clear() = internalGetCollection().run {
            delegate.clear().also { refresh() }
        }

        override fun iterator(): MutableIterator<T> = UpdatingIterator(delegate.iterator())

        override fun remove(element: T): Boolean = internalGetCollection().run {
            delegate.remove(element).also { if (it) refresh() }
        }

        override fun removeAll(elements: Collection<T>) = internalGetCollection().run {
            delegate.removeAll(elements).also { if (it) refresh() }
        }

        @RequiresApi(Build.VERSION_CODES.N)
        override fun removeIf(filter: Predicate<in T>) = internalGetCollection().run {
            delegate.removeIf(filter).also { if (it) refresh() }
        }

        override fun retainAll(elements: Collection<T>) = internalGetCollection().run {
            delegate.retainAll(elements).also { if (it) refresh() }
        }

        override val size: Int get() = delegate.size
        override fun toString(): String = delegate.toString()
        override fun contains(element: T): Boolean = delegate.contains(element)
        override fun containsAll(elements: Collection<T>): Boolean = delegate.containsAll(elements)
        override fun isEmpty(): Boolean = delegate.isEmpty()
    }
}
