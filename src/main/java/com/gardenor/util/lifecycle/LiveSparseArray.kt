package com.gardenor.util.lifecycle

import android.util.SparseArray
import androidx.core.util.putAll
import com.gardenor.util.collection.internal.ImmutableSparseArray

/**
 * Starts from a shallow clone of initValues, so later edits to the passed array are not seen. The
 * mutators here return Unit, which doAndUpdate counts as a change. Observers are refreshed even
 * when remove or delete finds no key.
 */
class LiveSparseArray<T>(
    initValues: SparseArray<T> = SparseArray()
) : LiveDataCollection<SparseArray<T>, SparseArray<T>>(
    initValues = initValues,
    toMutableCollection = SparseArray<T>::clone,
    toCollection = SparseArray<T>::clone,
    immutableViewCreator = ::ImmutableSparseArray
),
    Cloneable {

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping
     * from the specified key if there was one.
     */
    operator fun set(key: Int, value: T) = put(key, value)

    /**
     * Returns the value mapped to the requested key.
     *
     * @return the value of the attribute defined by [key], or `null` if the
     * key was not present in the collection
     */
    operator fun get(key: Int): T? = collection[key]

    /**
     * Returns the value mapped to the requested key, or [valueIfNotFound] if no such
     * mapping has been made.
     */
    operator fun get(key: Int, valueIfNotFound: T?): T? = collection[key, valueIfNotFound]

    /**
     * Removes the mapping from the specified key.
     */
    fun remove(key: Int) = doAndUpdate { remove(key) }

    /**
     * Removes the mapping from the specified key if there is one.
     */
    fun delete(key: Int) = doAndUpdate { delete(key) }

    /**
     * Adds a mapping from the specified key to the specified value without
     * checking if the key already exists in the collection.
     *
     * @param key `int` value
     * @param value `T` value
     * @see put
     */
    fun append(key: Int, value: T) = doAndUpdate { append(key, value) }

    /**
     * Returns the index of the specified value, or a negative number if it is not mapped.
     */
    fun indexOfValue(value: T?): Int = collection.indexOfValue(value)

    /**
     * Returns true if the collection contains the specified key.
     */
    operator fun contains(key: Int) = collection.indexOfKey(key) >= 0

    /**
     * Returns the key at the specified index in the internal array. This can be used along with
     * [valueAt] to iterate over all entries in the collection.
     */
    fun keyAt(index: Int): Int = collection.keyAt(index)

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping
     * from the specified key if there was one.
     */
    fun put(key: Int, value: T) = doAndUpdate { put(key, value) }

    /**
     * Returns true if the collection contains the specified key.
     */
    fun containsKey(key: Int): Boolean = collection.indexOfKey(key) >= 0

    /**
     * Adds all the mappings from [other] to the collection.
     */
    fun putAll(other: SparseArray<T>) = doAndUpdate { putAll(other) }

    /**
     * Returns the index for which [keyAt] would return the specified key, or a
     * negative number if the specified key is not mapped.
     */
    fun indexOfKey(key: Int): Int = collection.indexOfKey(key)

    /**
     * Returns true if the collection maps one or more keys to [value].
     */
    fun containsValue(value: T?): Boolean = collection.indexOfValue(value) >= 0

    /**
     * Removes the mappings from [index, index + size).
     */
    fun removeAtRange(index: Int, size: Int) = doAndUpdate { removeAtRange(index, size) }

    /**
     * Returns the value at the specified index in the internal array.
     */
    fun valueAt(index: Int): T = collection.valueAt(index)

    /**
     * Changes the value at the specified index.
     */
    fun setValueAt(index: Int, value: T) = doAndUpdate { setValueAt(index, value) }

    /**
     * Removes the mapping at the given [index].
     */
    fun removeAt(index: Int) = doAndUpdate { removeAt(index) }

    /**
     * Returns the number of key-value mappings that this collection currently stores.
     */
    fun size(): Int = collection.size()

    /**
     * Returns true if the collection is empty.
     */
    inline val isEmpty: Boolean
        get() = size() == 0

    /**
     * Returns true if the collection is not empty.
     */
    inline val isNotEmpty: Boolean
        get() = size() != 0

    /**
     * Removes all mappings from this collection.
     */
    fun clear() = doAndUpdate { clear() }

    /**
     * Returns a string representation of this collection.
     */
    override fun toString(): String = collection.toString()

    /**
     * Iterate over each entry.
     */
    inline fun forEach(crossinline action: (key: Int, value: T) -> Boolean) {
        // The range is fixed from size() before the loop, so action must not add or remove
        // entries.
        internalGetCollection().run {
            for (i in 0 until size()) {
                val key = keyAt(i)
                val value = valueAt(i)
                // The result of action is ignored and nothing is refreshed. Changes made through
                // action reach observers only after a refresh call.
                action(key, value)
            }
        }
    }

    /**
     * Returns a shallow copy of this collection, containing the same key/value
     * mappings.
     */
    public override fun clone(): LiveSparseArray<T> = LiveSparseArray(collection)

    /**
     * The parameter shadows the property, so putAll copies from the argument. One doAndUpdate
     * means one refresh for the whole swap. Passing the internal array itself leaves it empty,
     * since clear runs first.
     */
    override fun replace(collection: SparseArray<T>) = doAndUpdate {
        // Clearing first drops keys that the new array lacks; putAll alone would keep them.
        clear()
        putAll(collection)
    }
}
