/*
 * Exposes a SparseArray as a lazy sequence of pairs built from each key and its value, in index
 * order. Each iterator() call creates a new iterator. That iterator records the array's size when
 * it is created and throws ConcurrentModificationException from next if the size has changed.
 */
package com.gardenor.util.collection

import android.util.SparseArray
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

internal class SparseArraySequence<out T>(private val array: SparseArray<T>) : Sequence<IntObjectPair<T>> {

    override fun iterator(): Iterator<IntObjectPair<T>> = SparseArrayIterator()

    private inner class SparseArrayIterator : Iterator<IntObjectPair<T>> {

        private val size = array.size()

        private var index = 0

        override fun hasNext(): Boolean = size > index

        override fun next(): IntObjectPair<T> {
            if (array.size() != size) throw ConcurrentModificationException()
            // Calling next past the end throws, as the Iterator contract requires.
            if (index >= size) throw NoSuchElementException()
            return IntObjectPair(array.keyAt(index), array.valueAt(index)).also { index++ }
        }
    }
}
