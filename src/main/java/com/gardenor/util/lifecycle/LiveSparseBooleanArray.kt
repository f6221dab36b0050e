package com.gardenor.util.lifecycle

import android.os.Build
import android.util.SparseBooleanArray
import androidx.annotation.RequiresApi
import androidx.core.util.putAll
import com.gardenor.util.collection.internal.ImmutableSparseBooleanArray

/**
 * Starts from a clone of initValues, and observers see an ImmutableSparseBooleanArray over the
 * internal array. The mutators return Unit, so each one refreshes even when nothing changed, such
 * as delete on a missing key.
 */
class LiveSparseBooleanArray(
    initValues: SparseBooleanArray = SparseBooleanArray()
) : LiveDataCollection<SparseBooleanArray, SparseBooleanArray>(
    initValues = initValues,
    toMutableCollection = SparseBooleanArray::clone,
    toCollection = SparseBooleanArray::clone,
    immutableViewCreator = ::ImmutableSparseBooleanArray
),
    Cloneable {

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping
     * from the specified key if there was one.
     */
    operator fun set(key: Int, value: Boolean) = put(key, value)

    /**
     * Returns the value mapped to the requested key, or `false` if no such
     * mapping has been made.
     */
    operator fun get(key: Int): Boolean = collection[key]

    /**
     * Returns the value mapped to the requested key, or [valueIfNotFound] if no such
     * mapping has been made.
     */
    operator fun get(key: Int, valueIfNotFound: Boolean): Boolean =
        collection[key, valueIfNotFound]

    /**
     * Removes the mapping from the specified key if there was one.
     */
    fun delete(key: Int) = doAndUpdate { delete(key) }

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping
     * from the specified key if there was one.
     */
    fun put(key: Int, value: Boolean) = doAndUpdate { put(key, value) }

    /**
     * Adds a mapping from the specified key to the specified value without
     * checking if the key already exists in the collection.
     *
     * @param key `int` value
     * @param value `Boolean` value
     * @see put
     */
    fun append(key: Int, value: Boolean) = doAndUpdate { append(key, value) }

    /**
     * Returns the index of the specified value, or a negative number if it is not mapped.
     */
    fun indexOfValue(value: Boolean): Int = collection.indexOfValue(value)

    /**
     * Returns true if the collection contains the specified key.
     */
    operator fun contains(key: Int): Boolean = collection.indexOfKey(key) >= 0

    /**
     * Returns the key at the specified index in the internal array. This can be used along with
     * [valueAt] to iterate over all entries in the collection.
     */
    fun keyAt(index: Int): Int = collection.keyAt(index)

    /**
     * Returns true if the collection contains the specified key.
     */
    fun containsKey(key: Int): Boolean = collection.indexOfKey(key) >= 0

    /**
     * Adds all the mappings from [other] to the collection.
     */
    fun putAll(other: SparseBooleanArray) = doAndUpdate { putAll(other) }

    /**
     * Returns the index for which [keyAt] would return the specified key, or a
     * negative number if the specified key is not mapped.
     */
    fun indexOfKey(key: Int): Int = collection.indexOfKey(key)

    /**
     * Returns true if the collection maps one or more keys to [value].
     */
    fun containsValue(value: Boolean): Boolean = collection.indexOfValue(value) >= 0

    /**
     * Returns the value at the specified index in the internal array.
     */
    fun valueAt(index: Int): Boolean = collection.valueAt(index)

    /**
     * Removes the mapping at the given [index].
     */
    @RequiresApi(Build.VERSION_CODES.P)
    fun removeAt(index: Int) = doAndUpdate { removeAt(index) }

    /**
     * Changes the value at the specified index.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun setValueAt(index: Int, value: Boolean) = doAndUpdate { setValueAt(index, value) }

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
     * Iterate over each entry, refreshing the observers once if any [action] returned true.
     */
    inline fun forEach(crossinline action: (key: Int, value: Boolean) -> Boolean) {
        internalGetCollection().run {
            var atomicResult = false
            // The range is fixed from size() before the loop, so action must not add or remove
            // entries.
            for (i in 0 until size()) {
                val key = keyAt(i)
                val value = valueAt(i)
                // action runs in its own statement before the OR, so a true result never
                // short-circuits later calls and every entry is visited.
                val result = action(key, value)
                atomicResult = atomicResult || result
            }
            // There is at most one refresh. Results false, true, false give a single refresh after
            // the loop, and all false gives none.
            if (atomicResult) {
                refresh()
            }
        }
    }

    /**
     * Returns a shallow copy of this collection, containing the same key/value
     * mappings.
     */
    public override fun clone(): LiveSparseBooleanArray = LiveSparseBooleanArray(collection)

    /**
     * The parameter shadows the property, so putAll reads the argument. clear and putAll run in
     * one doAndUpdate, giving one refresh. Passing the internal array itself leaves it empty.
     */
    override fun replace(collection: SparseBooleanArray) = doAndUpdate {
        clear()
        // This is the androidx.core putAll extension imported above, applied to the argument
        // rather than the property.
        putAll(collection)
    }
}
