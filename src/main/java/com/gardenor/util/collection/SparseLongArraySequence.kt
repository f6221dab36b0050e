package com.gardenor.util.collection

import android.util.SparseLongArray
import java.util.ConcurrentModificationException
import java.util.NoSuchElementException

/**
 * A [Sequence] over the entries of a [SparseLongArray]
 */
internal class SparseLongArraySequence(private val array: SparseLongArray) :
    Sequence<IntLongPair> {
    /**
     * Each call builds a new iterator, so the sequence can be traversed more than once.
     */
    override fun iterator(): Iterator<IntLongPair> = SparseArrayIterator()


    private inner class SparseArrayIterator : Iterator<IntLongPair> {

        // current index of the iterator
        private var index = 0

        // initial size of the array
        private val size: Int = array.size()

        /**
         * @see Iterator#hasNext
         */
        override fun hasNext(): Boolean {
            // This compares against the size captured when the iterator was created and does not
            // check for modification.
            return size > index
        }

        /**
         * @see Iterator#next
         */
        override fun next(): IntLongPair {

            // Only a change in size is detected. Replacing the value of an existing key keeps the
            // size.
            if (array.size() != size) {
                throw ConcurrentModificationException()
            }

            if (index >= size) {
                throw NoSuchElementException()
            }

            // The index advances before the read, so the entry returned is the one at index - 1.
            index++

            return IntLongPair(array.keyAt(index - 1), array.valueAt(index - 1))
        }
    }

}
