/*
 * Provides a MutableList whose elements live in a list managed by StateFlowCollection. Each
 * mutation runs on internalGetCollection() and is followed by refresh(), while reads go through
 * collection. Boolean-returning mutations refresh only when they report a change. Iterators are
 * wrapped so that changes made through them also refresh. The constructor lambdas convert between
 * the read-only and mutable forms, and read-only views are ImmutableListView wrappers.
 */
package com.gardenor.util.coroutines

import android.os.Build
import androidx.annotation.RequiresApi
import com.gardenor.util.collection.internal.ImmutableListView
import java.util.Collections
import java.util.Comparator
import java.util.Spliterator
import java.util.function.Consumer
import java.util.function.Predicate
import java.util.function.UnaryOperator
import java.util.stream.Stream

class MutableStateFlowList<T>(
    initValues: List<T> = emptyList(),
    toMutableCollection: (List<T>) -> MutableList<T> = { it.toMutableList() },
    toCollection: (MutableList<T>) -> List<T> = { it.toList() },
) : StateFlowCollection<List<T>, MutableList<T>>(
    initValues = initValues,
    toMutableCollection = toMutableCollection,
    toCollection = toCollection,
    immutableViewCreator = { ImmutableListView(it) },
),
    MutableList<T> {

    // Unlike List.subList, this does not return a view: it builds a new MutableStateFlowList
    // seeded from the range, using the default conversion lambdas rather than this instance's.
    override fun subList(fromIndex: Int, toIndex: Int): MutableStateFlowList<T> =
        MutableStateFlowList(collection.subList(fromIndex, toIndex))

    // Reads and navigation go straight to the delegate; add, remove and set each trigger a
    // refresh.
    private inner class UpdatingListIterator(private val delegate: MutableListIterator<T>) :
        MutableListIterator<T> by delegate {
        override fun add(element: T) {
            updateCollection { delegate.add(element) }
        }

        override fun remove() {
            updateCollection { delegate.remove() }
        }

        override fun set(element: T) {
            updateCollection { delegate.set(element) }
        }
    }

    override fun add(index: Int, element: T) {
        updateCollection { add(index, element) }
    }

    // add returns a Boolean, so a false result skips the refresh.
    override fun add(element: T) = updateCollection { add(element) }

    override fun addAll(index: Int, elements: Collection<T>) =
        updateCollection { addAll(index, elements) }

    override fun addAll(elements: Collection<T>) =
        updateCollection { addAll(elements) }

    override fun remove(element: T) = updateCollection { remove(element) }

    override fun removeAll(elements: Collection<T>) =
        updateCollection { removeAll(elements) }

    // Calls refresh directly. Through updateCollection, a removed element of type Boolean equal to
    // false would look like "no change" and skip the refresh.
    override fun removeAt(index: Int): T = internalGetCollection().removeAt(index).also { refresh() }

    override fun retainAll(elements: Collection<T>) =
        updateCollection { retainAll(elements) }

    override fun listIterator(): MutableListIterator<T> =
        UpdatingListIterator(collection.listIterator())

    override fun listIterator(index: Int): MutableListIterator<T> =
        UpdatingListIterator(collection.listIterator(index))

    override fun iterator(): MutableIterator<T> =
        UpdatingIterator(collection.iterator())

    // Refreshes only if at least one element was removed.
    @RequiresApi(Build.VERSION_CODES.N)
    override fun removeIf(filter: Predicate<in T>) =
        updateCollection { removeIf(filter) }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun replaceAll(operator: UnaryOperator<T>) =
        updateCollection { replaceAll(operator) }

    // Collections.sort returns Unit, so this always refreshes, even when the order is unchanged.
    @RequiresApi(Build.VERSION_CODES.N)
    override fun sort(comparator: Comparator<in T>?) =
        updateCollection { Collections.sort(this, comparator) }

    override fun clear() = updateCollection { clear() }

    // Bypasses updateCollection for the same reason as removeAt: the returned old element may
    // itself be false.
    override fun set(index: Int, element: T): T =
        internalGetCollection().set(index, element).also { refresh() }

    // Clears and refills the backing list, then refreshes once for the whole replacement instead
    // of once per step.
    override fun replace(collection: List<T>) = with(internalGetCollection()) {
        clear()
        addAll(collection)
        refresh()
    }

    override val size: Int
        get() = collection.size

    override fun contains(element: T): Boolean = collection.contains(element)

    override fun containsAll(elements: Collection<T>): Boolean = collection.containsAll(elements)

    @RequiresApi(Build.VERSION_CODES.N)
    override fun forEach(action: Consumer<in T>) {
        collection.forEach(action)
    }

    override fun get(index: Int): T = collection[index]

    override fun indexOf(element: T): Int = collection.indexOf(element)

    override fun isEmpty(): Boolean = collection.isEmpty()

    override fun lastIndexOf(element: T): Int = collection.lastIndexOf(element)

    @RequiresApi(Build.VERSION_CODES.N)
    override fun parallelStream(): Stream<T> = collection.parallelStream()

    @RequiresApi(Build.VERSION_CODES.N)
    override fun spliterator(): Spliterator<T> = collection.spliterator()

    @RequiresApi(Build.VERSION_CODES.N)
    override fun stream(): Stream<T> = collection.stream()

    // Runs the block on the backing list, then refreshes unless the block's result is false.
    private inline fun <R> updateCollection(block: MutableList<T>.() -> R): R {
        val result = internalGetCollection().block()
        // For example, remove(x) with x absent returns false and skips the refresh, while clear()
        // returns Unit and always refreshes.
        if (result !is Boolean || result) refresh()
        return result
    }
}
