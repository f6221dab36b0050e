/*
 * Lazily iterates a ViewGroup's direct children in index order. The iterator records the child
 * count when it is created and throws ConcurrentModificationException from hasNext or next once
 * that count changes.
 */
package com.gardenor.util.view

import android.view.View
import android.view.ViewGroup

import androidx.core.view.get

import java.util.ConcurrentModificationException

private class ViewChildrenSequence(private val viewGroup: ViewGroup) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        return ViewIterator(viewGroup)
    }

    private class ViewIterator(private val viewGroup: ViewGroup) : Iterator<View> {
        /**
         * A replacement that leaves the count unchanged goes undetected.
         */
        private val count = viewGroup.childCount
        private var index = 0

        private fun checkCount() {
            if (count != viewGroup.childCount) {
                throw ConcurrentModificationException()
            }
        }

        override fun hasNext(): Boolean {
            checkCount()
            return index < count
        }

        override fun next(): View {
            // Going through hasNext also runs the count check on every call.
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            return viewGroup[index++]
        }
    }
}
