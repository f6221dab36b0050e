package com.gardenor.util.collection

import android.os.Build
import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray

/**
 * Returns a sequence of the pairs <[Int], [Int]>.
 */
public fun SparseIntArray.asSequence(): Sequence<IntPair> {
    // The sequence holds this array without copying it. Entries are read from the live array on
    // each pass, in ascending key order.
    return SparseIntArraySequence(this)
}

/**
 * Returns a sequence of the pairs <[Int], Long>.
 */
public fun SparseLongArray.asSequence(): Sequence<IntLongPair> {
    return SparseLongArraySequence(this)
}

/**
 * Returns a sequence of the pairs <[Int], [Boolean]>.
 */
public fun SparseBooleanArray.asSequence(): Sequence<IntBooleanPair> {
    // The sequence holds this array without copying it. Entries are read from the live array on
    // each pass, in ascending key order.
    return SparseBooleanArraySequence(this)
}

/**
 * Returns a sequence of the pairs <[Int], T>.
 */
public fun <T> SparseArray<T>.asSequence(): Sequence<IntObjectPair<T>> {
    return SparseArraySequence(this)
}

/**
 * Returns a sequence of the pairs <Long, T>.
 */
public fun <T> LongSparseArray<T>.asSequence(): Sequence<LongObjectPair<T>> {
    return LongSparseArraySequence(this)
}

/**
 * Returns a [SparseIntArray] of all elements.
 */
public fun sparseArrayOf(vararg pairs: Pair<Int, Int>): SparseIntArray {
    // Capacity is preset to the pair count. Pairs are put in argument order, so a repeated key
    // keeps its last value: sparseArrayOf(1 to 5, 1 to 7) maps 1 to 7. No pairs gives an empty
    // array.
    return SparseIntArray(pairs.size).also { for ((key, value) in pairs) it.put(key, value) }
}

/**
 * Returns a [SparseLongArray] of all elements.
 */
public fun sparseArrayOf(vararg pairs: Pair<Int, Long>): SparseLongArray {
    return SparseLongArray(pairs.size).also { for ((key, value) in pairs) it.put(key, value) }
}

/**
 * Returns a [SparseArray] of all elements.
 */
public fun <T> sparseArrayOf(vararg pairs: Pair<Int, T>): SparseArray<T> {
    // Pairs are put in argument order, so a repeated key keeps its last value.
    return SparseArray<T>(pairs.size).also { for ((key, value) in pairs) it.put(key, value) }
}

/**
 * Returns a [LongSparseArray] of all elements.
 */
public fun <T> sparseArrayOf(vararg pairs: Pair<Long, T>): LongSparseArray<T> {
    // Pairs are put in argument order, so a repeated key keeps its last value.
    return LongSparseArray<T>(pairs.size).also { for ((key, value) in pairs) it.put(key, value) }
}

/**
 * Returns a new [SparseIntArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Iterable<T>.sparseAssociate(transform: (T) -> IntPair): SparseIntArray {
    // An Iterable exposes no size, so the default capacity is used and the array grows as needed.
    // If two elements map to the same key, the later one overwrites the earlier.
    return SparseIntArray().also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseIntArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Array<T>.sparseAssociate(transform: (T) -> IntPair): SparseIntArray {
    // The element count is an upper bound on the number of distinct keys, so presizing avoids
    // growth. Duplicate keys keep the last transformed value.
    return SparseIntArray(size).also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseIntArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Sequence<T>.sparseAssociate(transform: (T) -> IntPair): SparseIntArray {
    // The sequence is consumed once, in order. If two elements map to the same key, the later one
    // overwrites the earlier.
    return SparseIntArray().also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseLongArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Iterable<T>.sparseAssociate(transform: (T) -> IntLongPair): SparseLongArray {
    return SparseLongArray().also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseLongArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Array<T>.sparseAssociate(transform: (T) -> IntLongPair): SparseLongArray {
    return SparseLongArray(size).also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseLongArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Sequence<T>.sparseAssociate(transform: (T) -> IntLongPair): SparseLongArray {
    return SparseLongArray().also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseBooleanArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Iterable<T>.sparseAssociate(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    return SparseBooleanArray().also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseBooleanArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Array<T>.sparseAssociate(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    return SparseBooleanArray(size).also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseBooleanArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T> Sequence<T>.sparseAssociate(transform: (T) -> IntBooleanPair): SparseBooleanArray {
    return SparseBooleanArray().also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T, V> Array<T>.sparseAssociate(transform: (T) -> IntObjectPair<V>): SparseArray<V> {
    // Presized to the element count. Duplicate keys keep the last transformed value.
    return SparseArray<V>(size).also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [LongSparseArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T, V> Iterable<T>.longSparseAssociate(transform: (T) -> LongObjectPair<V>): LongSparseArray<V> {
    // Default capacity, because an Iterable has no size. Duplicate keys keep the last transformed
    // value.
    return LongSparseArray<V>().also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [LongSparseArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T, V> Array<T>.longSparseAssociate(transform: (T) -> LongObjectPair<V>): LongSparseArray<V> {
    return LongSparseArray<V>(size).also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [LongSparseArray] containing the key-value pairs provided by the given [transform] function
 * applied to each element.
 */
public inline fun <T, V> Sequence<T>.longSparseAssociate(transform: (T) -> LongObjectPair<V>): LongSparseArray<V> {
    return LongSparseArray<V>().also {
        for (element in this) {
            val (key, value) = transform(element)
            it.put(key, value)
        }
    }
}

/**
 * Returns a new [SparseArray] containing the elements indexed by the key returned from the given [keySelector] function.
 */
public inline fun <T> Iterable<T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    // If two elements share a key, the later element replaces the earlier one, so each key holds
    // the last element that selected it.
    return SparseArray<T>().also { for (element in this) it.put(keySelector(element), element) }
}

/**
 * Returns a new [SparseArray] containing the elements indexed by the key returned from the given [keySelector] function.
 */
public inline fun <T> Array<T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    return SparseArray<T>(size).also { for (element in this) it.put(keySelector(element), element) }
}

/**
 * Returns a new [SparseArray] containing the elements indexed by the key returned from the given [keySelector] function.
 */
public inline fun <T> Sequence<T>.sparseAssociateBy(keySelector: (T) -> Int): SparseArray<T> {
    return SparseArray<T>().also { for (element in this) it.put(keySelector(element), element) }
}

/**
 * Returns a new [LongSparseArray] containing the elements indexed by the key returned from the given [keySelector] function.
 */
public inline fun <T> Iterable<T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    return LongSparseArray<T>().also { for (element in this) it.put(keySelector(element), element) }
}

/**
 * Returns a new [LongSparseArray] containing the elements indexed by the key returned from the given [keySelector] function.
 */
public inline fun <T> Array<T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    return LongSparseArray<T>(size).also { for (element in this) it.put(keySelector(element), element) }
}

/**
 * Returns a new [LongSparseArray] containing the elements indexed by the key returned from the given [keySelector] function.
 */
public inline fun <T> Sequence<T>.longSparseAssociateBy(keySelector: (T) -> Long): LongSparseArray<T> {
    return LongSparseArray<T>().also { for (element in this) it.put(keySelector(element), element) }
}

/**
 * Performs the given [action] on each entry.
 */
public inline fun SparseIntArray.forEachIndexed(action: (Int, Int, Int) -> Unit) {
    // index is the position in ascending key order, from 0 to size() - 1. The range end is taken
    // from size() once, when the loop starts.
    for (index in 0 until size()) action(index, keyAt(index), valueAt(index))
}

/**
 * Returns `true` if all entries match the given [predicate].
 */
public inline fun SparseIntArray.all(predicate: (Int, Int) -> Boolean): Boolean {
    // Stops at the first entry that fails. An empty array returns true.
    for (index in 0 until size()) if (!predicate(keyAt(index), valueAt(index))) return false
    return true
}

/**
 * Returns `true` if at least one entry matches the given [predicate].
 */
public inline fun SparseIntArray.any(predicate: (Int, Int) -> Boolean): Boolean {
    // Stops at the first entry that matches. An empty array returns false.
    for (index in 0 until size()) if (predicate(keyAt(index), valueAt(index))) return true
    return false
}

/**
 * Performs the given [action] on each entry.
 */
public inline fun SparseLongArray.forEachIndexed(action: (Int, Int, Long) -> Unit) {
    for (index in 0 until size()) action(index, keyAt(index), valueAt(index))
}

/**
 * Returns `true` if all entries match the given [predicate].
 */
public inline fun SparseLongArray.all(predicate: (Int, Long) -> Boolean): Boolean {
    for (index in 0 until size()) if (!predicate(keyAt(index), valueAt(index))) return false
    return true
}

/**
 * Returns `true` if at least one entry matches the given [predicate].
 */
public inline fun SparseLongArray.any(predicate: (Int, Long) -> Boolean): Boolean {
    for (index in 0 until size()) if (predicate(keyAt(index), valueAt(index))) return true
    return false
}

/**
 * Performs the given [action] on each entry.
 */
public inline fun SparseBooleanArray.forEachIndexed(action: (Int, Int, Boolean) -> Unit) {
    for (index in 0 until size()) action(index, keyAt(index), valueAt(index))
}

/**
 * Returns `true` if all entries match the given [predicate].
 */
public inline fun SparseBooleanArray.all(predicate: (Int, Boolean) -> Boolean): Boolean {
    for (index in 0 until size()) if (!predicate(keyAt(index), valueAt(index))) return false
    return true
}

/**
 * Returns `true` if at least one entry matches the given [predicate].
 */
public inline fun SparseBooleanArray.any(predicate: (Int, Boolean) -> Boolean): Boolean {
    for (index in 0 until size()) if (predicate(keyAt(index), valueAt(index))) return true
    return false
}

/**
 * Performs the given [action] on each entry.
 */
public inline fun <T> SparseArray<T>.forEachIndexed(action: (Int, Int, T) -> Unit) {
    for (index in 0 until size()) action(index, keyAt(index), valueAt(index))
}

/**
 * Returns `true` if all entries match the given [predicate].
 */
public inline fun <T> SparseArray<T>.all(predicate: (Int, T) -> Boolean): Boolean {
    for (index in 0 until size()) if (!predicate(keyAt(index), valueAt(index))) return false
    return true
}

/**
 * Returns `true` if at least one entry matches the given [predicate].
 */
public inline fun <T> SparseArray<T>.any(predicate: (Int, T) -> Boolean): Boolean {
    for (index in 0 until size()) if (predicate(keyAt(index), valueAt(index))) return true
    return false
}

/**
 * Performs the given [action] on each entry.
 */
public inline fun <T> LongSparseArray<T>.forEachIndexed(action: (Int, Long, T) -> Unit) {
    for (index in 0 until size()) action(index, keyAt(index), valueAt(index))
}

/**
 * Returns `true` if all entries match the given [predicate].
 */
public inline fun <T> LongSparseArray<T>.all(predicate: (Long, T) -> Boolean): Boolean {
    for (index in 0 until size()) if (!predicate(keyAt(index), valueAt(index))) return false
    return true
}

/**
 * Returns `true` if at least one entry matches the given [predicate].
 */
public inline fun <T> LongSparseArray<T>.any(predicate: (Long, T) -> Boolean): Boolean {
    for (index in 0 until size()) if (predicate(keyAt(index), valueAt(index))) return true
    return false
}

/**
 * Returns `true` if the contents of this array is equal to the contents of another array.
 *
 * @param other the other array to be compared for equality.
 */
public fun SparseIntArray.contentEquals(other: SparseIntArray?): Boolean =
    when {
        // A null other never matches, even when this array is empty.
        other == null -> false
        // Unequal sizes return false before any per-key lookup.
        size() != other.size() -> false
        else -> all { key, value -> other.indexOfKey(key) >= 0 && value == other.get(key) }
    }

/**
 * Returns `true` if the contents of this array is equal to the contents of another array.
 *
 * @param other the other array to be compared for equality.
 */
public fun SparseLongArray.contentEquals(other: SparseLongArray?): Boolean =
    when {
        other == null -> false
        size() != other.size() -> false
        else -> all { key, value -> other.indexOfKey(key) >= 0 && value == other.get(key) }
    }

/**
 * Returns `true` if the contents of this array is equal to the contents of another array.
 *
 * @param other the other array to be compared for equality.
 */
public fun SparseBooleanArray.contentEquals(other: SparseBooleanArray?): Boolean =
    when {
        other == null -> false
        size() != other.size() -> false
        else -> all { key, value -> other.indexOfKey(key) >= 0 && value == other.get(key) }
    }

/**
 * Returns `true` if the contents of this array is equal to the contents of another array.
 *
 * @param other the other array to be compared for equality.
 */
public fun <T> SparseArray<T>.contentEquals(other: SparseArray<*>?): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Use the platform implementation.
        contentEquals(other)
    } else {
        // Before API 31 (S) the comparison is done here. On S and above, the call resolves to the
        // member contentEquals, because Kotlin picks a member over this extension, so that branch
        // does not recurse.
        when {
            other == null -> false
            // Unequal sizes return false before any per-key lookup. Values are compared with ==,
            // so equals() is used and two null values count as equal.
            size() != other.size() -> false
            else -> all { key, value -> other.indexOfKey(key) >= 0 && value == other.get(key) }
        }
    }

/**
 * Returns `true` if the contents of this array is equal to the contents of another array.
 *
 * @param other the other array to be compared for equality.
 */
public fun <T> LongSparseArray<T>.contentEquals(other: LongSparseArray<*>?): Boolean =
    when {
        // A null other never matches. Unequal sizes return early. Values are compared with ==,
        // which uses equals().
        other == null -> false
        size() != other.size() -> false
        else -> all { key, value -> other.indexOfKey(key) >= 0 && value == other.get(key) }
    }
