/*
 * Exposes a mutable set whose writes go to the inherited internalGetCollection() and are followed
 * by refresh(), while reads such as contains, size and stream go to the inherited collection
 * property. The constructor passes LiveDataCollection the initial values, the two conversion
 * functions between Set and MutableSet, and a function that wraps a set in ImmutableSetView. The
 * add, addAll, remove, removeAll, removeIf and retainAll overrides call refresh() only when the
 * underlying call returns true, so a change that alters nothing triggers no refresh; clear() and
 * replace() call it unconditionally.
 */
package com.gardenor.util.lifecycle

import android.os.Build
import androidx.annotation.RequiresApi
import com.gardenor.util.collection.internal.ImmutableSetView
import java.util.Spliterator
import java.util.function.Consumer
import java.util.function.Predicate
import java.util.stream.Stream

/**
 * Implementation of [MutableSet] that notifies its observers when collection changed.
 * See [LiveDataCollection] for more details.
 */
class MutableLiveSet<T>(
    initValues: Set<T> = setOf(),
    toMutableCollection: ((Set<T>) -> MutableSet<T>) = { it.toMutableSet() },
    toCollection: ((MutableSet<T>) -> Set<T>) = { it.toSet() }
) : LiveDataCollection<Set<T>, MutableSet<T>>(
    initValues, toMutableCollection, toCollection, { ImmutableSetView(it) }
), MutableSet<T> {
    override fun add(element: T): Boolean {
        // Example: adding 5 to {5} returns false, so refresh() is skipped and the false is passed
        // back to the caller.
        val result = internalGetCollection().add(element)
        if (result) {
            refresh()
        }
        return result
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val result = internalGetCollection().addAll(elements)
        if (result) {
            refresh()
        }
        return result
    }

    // MutableSet.clear returns nothing, so refresh() runs even when the set was already empty.
    override fun clear() {
        internalGetCollection().clear()
        refresh()
    }

    override fun contains(element: T) = collection.contains(element)

    override fun containsAll(elements: Collection<T>) = collection.containsAll(elements)

    @RequiresApi(Build.VERSION_CODES.N)
    override fun forEach(action: Consumer<in T>) = collection.forEach(action)

    override val size get() = collection.size

    override fun isEmpty() = collection.isEmpty()

    override fun iterator(): MutableIterator<T> = UpdatingIterator(collection.iterator())

    @RequiresApi(Build.VERSION_CODES.N)
    override fun parallelStream() = collection.parallelStream()

    override fun remove(element: T): Boolean {
        val result = internalGetCollection().remove(element)
        if (result) {
            refresh()
        }
        return result
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        val result = internalGetCollection().removeAll(elements)
        if (result) {
            refresh()
        }
        return result
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun removeIf(filter: Predicate<in T>): Boolean {
        val result = internalGetCollection().removeIf(filter)
        if (result) {
            refresh()
        }
        return result
    }

    override fun retainAll(elements: Collection<T>): Boolean {
        val result = internalGetCollection().retainAll(elements)
        if (result) {
            refresh()
        }
        return result
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun spliterator() = collection.spliterator()

    @RequiresApi(Build.VERSION_CODES.N)
    override fun stream() = collection.stream()

    // Empties the set, adds every given element, and calls refresh() only once, after both steps.
    // Example: replacing {1, 2} with {2, 3} leaves {2, 3} with a single refresh. The parameter
    // named collection shadows the inherited property, so inside the with block addAll receives
    // the caller's set.
    override fun replace(collection: Set<T>) {
        with(internalGetCollection()) {
            clear()
            addAll(collection)
            refresh()
        }
    }
}
