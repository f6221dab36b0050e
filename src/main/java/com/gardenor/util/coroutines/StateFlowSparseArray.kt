package com.gardenor.util.coroutines

import android.os.Build
import android.util.SparseArray
import androidx.core.util.keyIterator
import androidx.core.util.putAll
import androidx.core.util.valueIterator
import com.gardenor.util.collection.internal.ImmutableSparseArray

/**
 * The initial values and every snapshot are cloned, so later changes to initValues or to a
 * snapshot never reach this array.
 */
class StateFlowSparseArray<T>(initValues: SparseArray<T> = SparseArray()) : StateFlowCollection<SparseArray<T>, SparseArray<T>>(
        initValues,
        { it.clone() },
        { it.clone() },
        { ImmutableSparseArray(it) }
), Cloneable {
    // The constructor clones collection again, so the copy shares no data and no collectors with
    // this instance.
    public override fun clone() = StateFlowSparseArray(collection)

    /**
     * Adds a mapping from the specified key to the specified value,
     * *appending* the associated key/value pair to the arrays.
     * Mappings must be added in ascending key order, or call [put]
     * directly, which will insert or replace the old value if necessary.
     */
    fun append(key: Int, value: T) {
        internalGetCollection().append(key, value)
        refresh()
    }

    /** Removes all key-value mappings from this array.  */
    fun clear() {
        internalGetCollection().clear()
        refresh()
    }

    /**
     * Returns true if the key exists in the array. This is equivalent to
     * [indexOfKey] >= 0.
     *
     * @return true if the key exists, or false otherwise.
     */
    fun contains(key: Int) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        collection.contains(key)
    } else {
        collection.indexOfKey(key) >= 0
    }

    /**
     * Returns true if the key exists in the array. This is equivalent to
     * [indexOfKey] >= 0.
     *
     * @return true if the key exists, or false otherwise.
     * @see [Map.containsKey]
     */
    fun containsKey(key: Int) = collection.indexOfKey(key) >= 0

    /**
     * Returns true if the value exists in the array. This is equivalent to
     * [indexOfValue] &gt;= 0.
     *
     * @param value value to find
     * @return true if the value exists, or false otherwise
     * @see [Map.containsValue]
     */
    fun containsValue(value: T) = collection.indexOfValue(value) >= 0

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    fun delete(key: Int) {
        // Like the other mutators, this refreshes unconditionally, so deleting an absent key still
        // emits.
        internalGetCollection().delete(key)
        refresh()
    }

    /*** INLINES ***/

    /**
     * Performs the given [action] on each element.
     * The array is refreshed if any call of [action] returned true.
     */
    inline fun forEach(action: (key: Int, value: T) -> Boolean) {
        internalGetCollection().run {
            // Size is read once before the loop. Refresh runs at most once, after the loop. action
            // is evaluated before `|| changed`, so it still runs for every element once changed is
            // true.
            val size = size()
            var changed = false
            repeat(size) {
                changed = action(keyAt(it), valueAt(it)) || changed
            }
            if (changed) {
                refresh()
            }
        }
    }

    /**
     * Gets the value that corresponds to the specified key from this array.
     *
     * @param key the key whose associated value is to be returned
     * @return the value that corresponds to the specified key, or null if it does
     * not contain a mapping for the key
     * @see [Map.get]
     */
    operator fun get(key: Int) = collection[key]

    operator fun get(key: Int, valueIfNotFound: T) = collection.get(key, valueIfNotFound)

    // Routed through put so that indexed assignment also refreshes.
    operator fun set(key: Int, value: T) {
        put(key, value)
    }

    /** Returns the index for which [keyAt] would return the specified key, or a negative number if the specified key is not mapped.  */
    fun indexOfKey(key: Int) = collection.indexOfKey(key)

    /** Returns an index for which [valueAt] would return the specified key, or a negative number if no keys map to the specified value. Note that this is an O(n) operation.  */
    fun indexOfValue(value: T) = collection.indexOfValue(value)

    /**
     * Returns `true` if the array map is empty.
     * @see [isNotEmpty]
     */
    val isEmpty: Boolean
        get() = collection.size() == 0

    /**
     * Returns `true` if the array map is not empty.
     * @see [isEmpty].
     */
    val isNotEmpty: Boolean
        get() = collection.size() != 0

    /**
     * Returns the key from the `index`th key-value mapping that this SparseArrays stores.
     *
     *
     * **The keys corresponding to indices in ascending order are guaranteed to be in ascending order, e.g.,**
     * `keyAt(0)` will return the smallest key and `keyAt(size()-1)` will return the largest key.
     *
     * @param index The index to retrieve.
     * It must be in the range `0...size()-1`
     * @return The key stored at the given index
     */
    fun keyAt(index: Int) = collection.keyAt(index)

    /** Returns an iterator loop over the keys of this array map. The iterator will throw a [ConcurrentModificationException] if the contents of this array map are modified.   */
    fun keyIterator() = collection.keyIterator()

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping
     * from the specified key if there was one.
     */
    fun put(key: Int, value: T) {
        internalGetCollection().put(key, value)
        refresh()
    }

    // Every mapping of other is put before a single refresh; keys already present are replaced.
    fun putAll(other: SparseArray<T>) {
        internalGetCollection().putAll(other)
        refresh()
    }

    /**
     * Removes the value from the specified key in this array, if it was mapped.
     */
    fun remove(key: Int) {
        internalGetCollection().remove(key)
        refresh()
    }

    /**
     * Removes the mapping at the specified `index`.
     */
    fun removeAt(index: Int) {
        internalGetCollection().removeAt(index)
        refresh()
    }

    /**
     * Removes a range of at least `size` elements starting from the specified `index`.
     */
    fun removeAtRange(index: Int, size: Int) {
        internalGetCollection().removeAtRange(index, size)
        refresh()
    }

    /**
     * Replaces the whole content of this array with the mappings of `collection`.
     */
    override fun replace(collection: SparseArray<T>) {
        // Inside run, collection is the parameter, not the property. Only one emission follows
        // clear and putAll. Passing this instance's own array leaves it empty, since it is cleared
        // before being copied.
        internalGetCollection().run {
            clear()
            putAll(collection)
            refresh()
        }
    }

    /**
     * Replaces the value of the `index`th key-value mapping that this SparseArrays stores.
     *
     * @see [valueAt]
     */
    fun setValueAt(index: Int, value: T) {
        internalGetCollection().setValueAt(index, value)
        refresh()
    }

    /** Returns the number of key-value mappings that this array currently stores.   */
    fun size() = collection.size()

    /** Returns an iterator loop over the values of this array map. The iterator will throw a ConcurrentModificationException if the contents of this array map are modified.    */
    fun valueIterator() = collection.valueIterator()

    /**
     * Returns the value of the `index`th key-value mapping that this SparseArrays stores.
     *
     * @see [setValueAt]
     */
    fun valueAt(index: Int) = collection.valueAt(index)

    override fun toString() = collection.toString()
}
