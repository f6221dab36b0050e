/*
 * Exposes a mutable map whose reads go to `collection` and whose writes go to the map from
 * `internalGetCollection()`, followed by `refresh()`. The base class is given the initial
 * contents, two copy functions between `Map` and `MutableMap`, and `ImmutableMapView`. Most writes
 * call `refresh()` only when the delegate's return value shows a change. The `compute*`,
 * `replaceAll`, `putAll` and `clear` calls always refresh, because their results cannot tell. The
 * `entries`, `keys` and `values` views send their own writes down the same path, so a change made
 * through a view is also followed by `refresh()`.
 */
package com.gardenor.util.coroutines

import android.os.Build
import androidx.annotation.RequiresApi
import com.gardenor.util.collection.internal.ImmutableMapView
import java.util.function.BiConsumer
import java.util.function.BiFunction
import java.util.function.Function
import java.util.function.Predicate

/**
 *
 * [StateFlow] implementation backed by an in-memory [MutableMap].
 *
 * @param toMutableCollection function to transform any [Map] into a [MutableMap]
 * @param toCollection function to transform a [MutableMap] into a [Map]
 * @see mutableStateFlowMapOf
 */
class MutableStateFlowMap<K, V : Any>(
    initValues: Map<K, V> = emptyMap(),
    toMutableCollection: Map<K, V>.() -> MutableMap<K, V> = { toMutableMap() },
    toCollection: MutableMap<K, V>.() -> Map<K, V> = { toMap() },
) : StateFlowCollection<Map<K, V>, MutableMap<K, V>>(
    initValues,
    toMutableCollection,
    toCollection,
    ::ImmutableMapView,
), MutableMap<K, V> {

    // TODO make those immediately available ?
    private val entriesLazy by lazy { UpdatingSet(collection.entries) }
    // Each view is built once, on first access, around the matching view of the map that
    // `collection` returns at that moment, and it keeps that map from then on.
    private val keysLazy by lazy { UpdatingSet(collection.keys) }
    private val valuesLazy by lazy { UpdatingCollection(collection.values) }

    // Refreshes even when the map was already empty.
    override fun clear() {
        internalGetCollection().clear()
        refresh()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun compute(key: K, remappingFunction: BiFunction<in K, in V?, out V?>): V? {
        // The returned value does not show whether the mapping changed, so this always refreshes.
        return internalGetCollection().compute(key, remappingFunction).also { refresh() }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun computeIfAbsent(key: K, mappingFunction: Function<in K, out V?>): V {
        // can't know if no change or not
        return internalGetCollection().computeIfAbsent(key, mappingFunction).also { refresh() }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun computeIfPresent(key: K, remappingFunction: BiFunction<in K, in V, out V?>): V? {
        // can't know if no change or not
        return internalGetCollection().computeIfPresent(key, remappingFunction).also { refresh() }
    }

    override fun containsKey(key: K) = collection.containsKey(key)
    override fun containsValue(value: V): Boolean {
        // A null passed in from Java returns false without reaching the delegate.
        return value != null && collection.containsValue(value)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = entriesLazy

    @RequiresApi(Build.VERSION_CODES.N)
    override fun forEach(action: BiConsumer<in K, in V>) {
        collection.forEach(action)
    }

    override fun get(key: K): V? {
        return collection.get(key)
    }

    override val keys: MutableSet<K>
        get() = keysLazy

    @RequiresApi(Build.VERSION_CODES.N)
    override fun getOrDefault(key: K, defaultValue: V): V {
        return collection.getOrDefault(key, defaultValue)
    }

    override val size: Int
        get() = collection.size

    override val values: MutableCollection<V>
        get() = valuesLazy

    override fun isEmpty(): Boolean {
        return collection.isEmpty()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun merge(key: K, value: V, remappingFunction: BiFunction<in V, in V, out V?>): V? {
        return internalGetCollection().merge(key, value, remappingFunction).also { refresh() }
    }

    override fun put(key: K, value: V): V? {
        val old = internalGetCollection().put(key, value)
        // The old value is compared with `equals`. Putting "a" over an existing "a" returns "a"
        // and skips the refresh, while a new key returns null, which never equals a non-null
        // value, so it refreshes.
        if (old != value) {
            refresh()
        }
        return old
    }

    // Refreshes even when `from` is empty.
    override fun putAll(from: Map<out K, V>) {
        internalGetCollection().putAll(from)
        refresh()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun putIfAbsent(key: K, value: V): V? {
        return internalGetCollection().putIfAbsent(key, value).also {
            // Only an absent key returns null, so only an insertion refreshes.
            if (it == null) {
                refresh()
            }
        }
    }

    override fun remove(key: K): V? {
        return internalGetCollection().remove(key).also {
            // Values are non-null, so a non-null result means a mapping was actually removed.
            if (it != null) {
                refresh()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun replaceAll(function: BiFunction<in K, in V, out V?>) {
        internalGetCollection().replaceAll(function)
        refresh()
    }

    // Clears and refills the same map, then calls `refresh()` once, so the step between clearing
    // and refilling is never refreshed.
    override fun replace(collection: Map<K, V>) {
        val internalCollection = internalGetCollection()
        internalCollection.clear()
        internalCollection.putAll(collection)
        refresh()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun remove(key: K, value: V): Boolean {
        // True only when the key was mapped to exactly `value` and that entry was removed.
        return internalGetCollection().remove(key, value).also { if (it) refresh() }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun replace(key: K, oldValue: V, newValue: V): Boolean {
        return internalGetCollection().replace(key, oldValue, newValue).also { if (it) refresh() }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun replace(key: K, value: V): V? {
        return internalGetCollection().replace(key, value).also {
            // A null result means the key was absent and nothing was stored. Replacing "a" with
            // "a" returns "a", which equals the new value, so no refresh happens.
            if (it != null && it != value) {
                refresh()
            }
        }
    }

    // Adds set equality on top of the write routing of `UpdatingCollection`.
    private inner class UpdatingSet<T>(delegate: MutableSet<T>) :
        UpdatingCollection<T>(delegate), MutableSet<T> {
        private val set = delegate
        /**
         * Compares the wrapped set with `other`, so the view equals any set with the same
         * elements.
         */
        override fun equals(other: Any?): Boolean = other === this || set == other
        override fun hashCode(): Int = set.hashCode()
    }

    // Wraps a view of the backing map. Each write first calls `internalGetCollection()`, then
    // changes the delegate, then refreshes if anything changed.
    private open inner class UpdatingCollection<T>(
        private val delegate: MutableCollection<T>,
    ) : MutableCollection<T> {

        override val size: Int
            get() = delegate.size

        override fun add(element: T): Boolean {
            internalGetCollection() // force copy
            // Refreshes only when the delegate reports that the element was added.
            return delegate.add(element).also { if (it) refresh() }
        }

        override fun addAll(elements: Collection<T>): Boolean {
            internalGetCollection() // force copy
            return delegate.addAll(elements).also { if (it) refresh() }
        }

        /**
         * Like the map's `clear`, this refreshes even when nothing was removed.
         */
        override fun clear() {
            internalGetCollection() // force copy
            delegate.clear()
            refresh()
        }

        /**
         * Removals made through the iterator go through `UpdatingIterator`, not through the
         * delegate's own iterator.
         */
        override fun iterator(): MutableIterator<T> = UpdatingIterator(delegate.iterator())

        override fun remove(element: T): Boolean {
            internalGetCollection() // force copy
            return delegate.remove(element).also { if (it) refresh() }
        }

        override fun removeAll(elements: Collection<T>): Boolean {
            internalGetCollection() // force copy
            return delegate.removeAll(elements).also { if (it) refresh() }
        }

        @RequiresApi(Build.VERSION_CODES.N)
        override fun removeIf(filter: Predicate<in T>): Boolean {
            internalGetCollection() // force copy
            return delegate.removeIf(filter).also { if (it) refresh() }
        }

        override fun retainAll(elements: Collection<T>): Boolean {
            internalGetCollection() // force copy
            return delegate.retainAll(elements).also { if (it) refresh() }
        }

        override fun toString(): String {
            return delegate.toString()
        }

        /***********************   no changes   ***********************/
        override fun contains(element: T) = delegate.contains(element)
        override fun containsAll(elements: Collection<T>) = delegate.containsAll(elements)
        override fun isEmpty() = delegate.isEmpty()
    }
}
