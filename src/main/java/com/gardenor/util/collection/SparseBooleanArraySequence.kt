/*
 * Exposes a SparseBooleanArray as a lazy sequence of key-value pairs read by position, and each
 * call to iterator() starts a fresh walk from index 0, so the sequence can be consumed more than
 * once.
 */
package com.gardenor.util.collection

import android.util.SparseBooleanArray
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

internal class SparseBooleanArraySequence(private val array: SparseBooleanArray) : Sequence<IntBooleanPair> {

    override fun iterator(): Iterator<IntBooleanPair> {
        return SparseArrayIterator()
    }

    private inner class SparseArrayIterator : Iterator<IntBooleanPair> {
        /**
         * This is the count captured when the iterator is created, and next() checks it against
         * the live size so that adding or removing an entry stops the iteration.
         */
        private val size: Int = array.size()
        private var index: Int = 0

        override fun hasNext(): Boolean =
            size > index

        override fun next(): IntBooleanPair {
            // Fails fast if the array was modified during iteration.
            if (array.size() != size) {
                throw ConcurrentModificationException()
            } else if (index >= size) {
                throw NoSuchElementException()
            }

            return IntBooleanPair(array.keyAt(index), array.valueAt(index++))
        }
    }
}
