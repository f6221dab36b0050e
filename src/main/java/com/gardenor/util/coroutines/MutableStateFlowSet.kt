/*
 * A mutable set that keeps its contents in a StateFlowCollection base, which gets the start
 * values, the functions that make mutable and read-only copies, and ImmutableSetView. Query
 * methods read the collection property. Each mutator edits the backing set and then calls
 * refresh(), but only when the edit reports a change, so an edit that changes nothing skips
 * refresh().
 */
package com.gardenor.util.coroutines

import android.os.Build
import androidx.annotation.RequiresApi
import com.gardenor.util.collection.internal.ImmutableSetView
import java.util.Spliterator
import java.util.function.Consumer
import java.util.function.Predicate
import java.util.stream.Stream

class MutableStateFlowSet<T>(
    initValues: Set<T> = emptySet(),
    toMutableCollection: Set<T>.() -> MutableSet<T> = Set<T>::toMutableSet,
    toCollection: Set<T>.() -> Set<T> = Set<T>::toSet,
) : StateFlowCollection<Set<T>, MutableSet<T>>(
    initValues,
    toMutableCollection,
    toCollection,
    ::ImmutableSetView
), MutableSet<T> {

    /**
     * Clears and refills the backing set in place, then calls refresh() once, even when the new
     * contents equal the old. Using the clear() and addAll() overrides instead could call
     * refresh() twice.
     */
    override fun replace(collection: Set<T>) {
        internalGetCollection().apply {
            clear()
            addAll(collection)
        }
        refresh()
    }

    /**
     * Reads go through collection; writes go through internalGetCollection() followed by
     * refresh().
     */
    override val size: Int
        get() = collection.size

    override fun contains(element: T): Boolean =
        collection.contains(element)

    override fun containsAll(elements: Collection<T>): Boolean =
        collection.containsAll(elements)

    override fun isEmpty(): Boolean =
        collection.isEmpty()

    /**
     * The one read that returns a MutableIterator, so the iterator of collection is wrapped in
     * UpdatingIterator instead of being returned as it is.
     */
    override fun iterator(): MutableIterator<T> = UpdatingIterator(
        delegate = collection.iterator()
    )

    /**
     * This method and the three that follow need API 24 (N), and like the other reads they pass
     * straight to collection.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    override fun forEach(action: Consumer<in T>) =
        collection.forEach(action)

    @RequiresApi(Build.VERSION_CODES.N)
    override fun parallelStream(): Stream<T> =
        collection.parallelStream()

    @RequiresApi(Build.VERSION_CODES.N)
    override fun spliterator(): Spliterator<T> =
        collection.spliterator()

    @RequiresApi(Build.VERSION_CODES.N)
    override fun stream(): Stream<T> =
        collection.stream()

    /**
     * Example: on {1, 2}, add(2) returns false and skips refresh(), while add(3) returns true and
     * calls refresh().
     */
    override fun add(element: T): Boolean = internalGetCollection()
        .add(element)
        .also { if (it) refresh() }

    override fun addAll(elements: Collection<T>): Boolean = internalGetCollection()
        .addAll(elements)
        .also { if (it) refresh() }

    /**
     * clear() returns Unit, so refresh() runs every time, even on a set that is already empty.
     */
    override fun clear(): Unit = internalGetCollection()
        .clear()
        .also { refresh() }

    override fun remove(element: T): Boolean = internalGetCollection()
        .remove(element)
        .also { if (it) refresh() }

    override fun removeAll(elements: Collection<T>): Boolean = internalGetCollection()
        .removeAll(elements)
        .also { if (it) refresh() }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun removeIf(filter: Predicate<in T>): Boolean = internalGetCollection()
        .removeIf(filter)
        .also { if (it) refresh() }

    /**
     * refresh() runs only if some element was dropped; retaining against a superset of the
     * contents changes nothing.
     */
    override fun retainAll(elements: Collection<T>): Boolean = internalGetCollection()
        .retainAll(elements)
        .also { if (it) refresh() }
}
