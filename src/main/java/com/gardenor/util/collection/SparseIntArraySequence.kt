/*
 * Exposes a SparseIntArray as a lazy sequence of key-value pairs, and each iterator reads entries
 * by position from 0 up to the count it captured when it was created.
 */
package com.gardenor.util.collection

import android.util.SparseIntArray
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

internal class SparseIntArraySequence(private val array: SparseIntArray) : Sequence<IntPair> {

    override fun iterator(): Iterator<IntPair> {
        return SparseArrayIterator()
    }

    private inner class SparseArrayIterator : Iterator<IntPair> {
        private val size: Int = array.size()
        private var index: Int = 0

        override fun hasNext(): Boolean =
            size > index

        override fun next(): IntPair {
            // Fails fast if the array was modified during iteration.
            if (array.size() != size) {
                throw ConcurrentModificationException()
            } else if (index >= size) {
                throw NoSuchElementException()
            }

            // The key and value are read at the same index before the post-increment moves it, so
            // each pair comes from a single entry.
            return IntPair(array.keyAt(index), array.valueAt(index++))
        }
    }
}
