/*
 * Lazily yields every descendant view of a group without recursion, keeping a stack of child
 * sequences. When a yielded group has children, its children sequence is pushed. Once the current
 * iterator runs dry, hasNext switches to the most recently pushed sequence, so siblings are
 * finished before descending.
 */
package com.gardenor.util.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/**
 * Sequence of all descendant views of [viewGroup], nested groups included.
 */
private class ViewChildrenRecursiveSequence(
    private val viewGroup: ViewGroup
) : Sequence<View> {

    override fun iterator(): Iterator<View> = RecursiveViewIterator(viewGroup)

    private class RecursiveViewIterator(viewGroup: ViewGroup) : Iterator<View> {
        private val sequences: ArrayList<Sequence<View>> = arrayListOf(viewGroup.children)
        private var current = sequences.removeLast().iterator()

        private fun <T> MutableList<T>.removeLast(): T {
            if (isEmpty()) throw NoSuchElementException()

            return removeAt(size - 1)
        }

        override fun hasNext(): Boolean {
            // Popping once suffices because next only pushes groups that had children.
            if (!current.hasNext() && sequences.isNotEmpty()) {
                current = sequences.removeLast().iterator()
            }

            return current.hasNext()
        }

        override fun next(): View {
            if (!hasNext()) {
                throw NoSuchElementException()
            }

            val currentView = current.next()
            // Childless groups are not pushed, so the stack holds no empty sequences.
            if (currentView is ViewGroup && currentView.childCount > 0) {
                sequences.add(currentView.children)
            }

            return currentView
        }
    }
}
