package com.gardenor.util.collection

import android.util.SparseArray
import androidx.core.util.keyIterator
import androidx.core.util.putAll

/**
 * A [Set] specialized for [Int] values that does not require these [Int] to be boxed.
 * This set is implemented using a [SparseArray], keys of which are the values inserted in this set.
 * If values you need to store are really big [SparseIntSet] might not be best for you
 *
 * @constructor Builds a [SparseIntSet] with an initial capacity equal to [capacity] as the capacity.
 *
 * @param[capacity] The initial capacity of the [SparseIntSet]
 *
 */
class SparseIntSet(capacity: Int = 0) : Set<Int> {
    /**
     * Elements are stored as the keys and every value is Unit. SparseArray keeps its keys sorted,
     * so a lookup is a binary search and iteration runs in ascending order.
     */
    private val backingMap = SparseArray<Unit>(capacity)

    /**
     * Builds a new [SparseIntSet] from one [set]
     * @param[set] The [SparseIntSet] to copy
     */
    constructor(set: SparseIntSet) : this(set.size) {
        // Only the keys carry meaning here, so copying the key/value pairs copies the elements.
        // The capacity is sized to the source so the copy does not grow.
        this.backingMap.putAll(set.backingMap)
    }

    /**
     * Builds a new [SparseIntSet] from the [iterable] elements
     */
    constructor(iterable: Iterable<Int>) : this() {
        this.addAll(iterable)
    }

    /**
     * Builds a new [SparseIntSet] from the [sequence] elements
     */
    constructor(sequence: Sequence<Int>) : this() {
        this.addAll(sequence)
    }

    /**
     * Builds a new [SparseIntSet] from the [array] elements
     */
    constructor(array: IntArray) : this(array.size) {
        // Capacity is sized to the array length. Duplicate values leave part of it unused.
        this.addAll(array)
    }

    /**
     * Returns a new [SparseIntSet] containing the elements of this set and those of [elements].
     *
     * @param[elements] The Sequence of Ints to add to the copy
     *
     */
    operator fun plus(elements: Sequence<Int>): SparseIntSet {
        // The copy is made first so that this set is left unchanged.
        return SparseIntSet(this).also { it.addAll(elements) }
    }

    /**
     * Adds the [element] to the set.
     *
     * @param[element] The Int to add
     *
     */
    fun add(element: Int) {
        // Putting a key that is already present only overwrites the Unit value, so a duplicate add
        // leaves size unchanged.
        backingMap.put(element, Unit)
    }

    /**
     * Adds all Ints from [elements] to the backing [SparseArray].
     *
     * @param[elements] The Sequence containing Ints that are going to be added to the backing [SparseArray].
     *
     */
    fun addAll(elements: Sequence<Int>) {
        for (element in elements) {
            add(element)
        }
    }


    /**
     * Adds all Ints from [elements] to the backing [SparseArray].
     *
     * @param[elements] The Array of Ints that are going to be added to the backing [SparseArray].
     *
     */
    fun addAll(elements: IntArray) {
        for (element in elements) {
            add(element)
        }
    }

    /**
     * Adds all Ints from [elements] to the backing [SparseArray].
     *
     * @param[elements] The Iterable containing Ints that are going to be added to the backing [SparseArray].
     *
     */
    fun addAll(elements: Iterable<Int>) {
        // The Iterable constructor also ends up here, so a SparseIntSet passed as a plain Iterable
        // still takes the copy branch.
        when (elements) {
            /*
             * Another SparseIntSet: copy its backing array directly instead of iterating.
             */
            is SparseIntSet -> backingMap.putAll(elements.backingMap)
            else -> for (element in elements) {
                add(element)
            }
        }
    }

    /**
     * Removes all elements from the set.
     */
    fun clear() {
        backingMap.clear()
    }

    /**
     * Removes all Ints from [elements] to the backing [SparseArray].
     *
     * @param[elements] The Sequence containing Ints that are going to be removed to the backing [SparseArray].
     *
     */
    fun removeAll(elements: Sequence<Int>) {
        for (element in elements) {
            remove(element)
        }
    }

    /**
     * Removes all Ints from [elements] to the backing [SparseArray].
     *
     * @param[elements] The Array of Ints that are going to be removed to the backing [SparseArray].
     *
     */
    fun removeAll(elements: IntArray) {
        for (element in elements) {
            remove(element)
        }
    }

    /**
     * Removes all Ints from [elements] to the backing [SparseArray].
     *
     * @param[elements] The Iterable containing Ints that are going to be removed to the backing [SparseArray].
     *
     */
    fun removeAll(elements: Iterable<Int>) {
        for (element in elements) {
            remove(element)
        }
    }

    /**
     * Removes the [element] for which the value's key is equal to [element].
     * Does nothing if no key match [element].
     *
     * @param[element] An element
     *
     */
    fun remove(element: Int) {
        // A key that is absent leaves the array unchanged.
        backingMap.remove(element)
    }

    /**
     * The size of the backing [SparseArray]
     *
     * @return The size of the SparseArray
     *
     */
    override val size: Int
        get() = backingMap.size()

    override operator fun contains(element: Int): Boolean {
        // indexOfKey returns a negative number when the key is absent. Testing the index avoids
        // reading the stored Unit value.
        return backingMap.indexOfKey(element) >= 0
    }

    /**
     * This returns false at the first missing element and true for an empty sequence. The
     * overloads below follow the same rule.
     */
    fun containsAll(elements: Sequence<Int>): Boolean {
        for (element in elements) {
            if (!contains(element)) {
                return false
            }
        }
        return true
    }

    fun containsAll(elements: IntArray): Boolean {
        for (element in elements) {
            if (!contains(element)) {
                return false
            }
        }
        return true
    }

    /**
     * This overload overrides Set, so every Collection argument dispatches here.
     */
    override fun containsAll(elements: Collection<Int>): Boolean {
        for (element in elements) {
            if (!contains(element)) {
                return false
            }
        }
        return true
    }

    fun containsAll(elements: Iterable<Int>): Boolean {
        for (element in elements) {
            if (!contains(element)) {
                return false
            }
        }
        return true
    }

    override fun isEmpty(): Boolean = size == 0

    /**
     * Keys are yielded in ascending order, for example 7, 2, 5 are added and read back as 2, 5, 7.
     */
    override fun iterator(): IntIterator = backingMap.keyIterator()
}
