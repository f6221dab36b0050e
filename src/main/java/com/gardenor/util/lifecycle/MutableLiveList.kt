/*
 * Exposes a list held by a LiveDataCollection as an ordinary MutableList. Read methods delegate to
 * the `collection` property. Each mutator changes the list returned by internalGetCollection() and
 * then calls refresh(). Operations that return a Boolean call refresh() only when the underlying
 * call reports a change. List iterators are wrapped so that edits made through them also call
 * refresh().
 */
package com.gardenor.util.lifecycle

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

/**
 * Both default conversions build new lists (toMutableList and toList), so the list passed as
 * initValues is not the one later mutated. The last argument passes the ImmutableListView
 * constructor as a function reference.
 */
class MutableLiveList<T>(
    initValues: List<T> = emptyList(),
    toMutableCollection: (List<T>) -> MutableList<T> = { it.toMutableList() },
    toCollection: (MutableList<T>) -> List<T> = MutableCollection<T>::toList
) : LiveDataCollection<List<T>, MutableList<T>>(
    initValues,
    toMutableCollection,
    toCollection,
    ::ImmutableListView
), MutableList<T> {

    // Refreshes the live data after every change made through the iterator.
    private inner class UpdatingListIterator(private val delegate: MutableListIterator<T>) :
        MutableListIterator<T> by delegate {

        /**
         * The delegate changes the list first, so refresh() always runs against the updated
         * contents.
         */
        override fun add(element: T) {
            delegate.add(element)
            refresh()
        }

        override fun remove() {
            delegate.remove()
            refresh()
        }

        override fun set(element: T) {
            delegate.set(element)
            refresh()
        }
    }

    override val size: Int
        get() = collection.size

    override fun contains(element: T): Boolean = collection.contains(element)

    override fun containsAll(elements: Collection<T>): Boolean = collection.containsAll(elements)

    override fun get(index: Int): T = collection[index]

    override fun indexOf(element: T): Int = collection.indexOf(element)

    override fun isEmpty(): Boolean = collection.isEmpty()

    override fun lastIndexOf(element: T): Int = collection.lastIndexOf(element)

    override fun iterator(): MutableIterator<T> = UpdatingIterator(collection.iterator())

    @RequiresApi(Build.VERSION_CODES.N)
    override fun stream(): Stream<T> = collection.stream()

    @RequiresApi(Build.VERSION_CODES.N)
    override fun forEach(action: Consumer<in T>) = collection.forEach(action)

    @RequiresApi(Build.VERSION_CODES.N)
    override fun parallelStream(): Stream<T> = collection.parallelStream()

    @RequiresApi(Build.VERSION_CODES.N)
    override fun spliterator(): Spliterator<T> = collection.spliterator()

    // refresh() is skipped when add reports false, so an insert that changes nothing triggers no
    // refresh.
    override fun add(element: T): Boolean {
        val added = internalGetCollection().add(element)
        if (added) refresh()
        return added
    }

    // This overload returns no result, so refresh() runs unconditionally, but only if the
    // underlying add does not throw first.
    override fun add(index: Int, element: T) {
        internalGetCollection().add(index, element)
        refresh()
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val added = internalGetCollection().addAll(elements)
        if (added) refresh()
        return added
    }

    // Refreshes even when the list was already empty.
    override fun clear() {
        internalGetCollection().clear()
        refresh()
    }

    override fun remove(element: T): Boolean {
        val removed = internalGetCollection().remove(element)
        if (removed) refresh()
        return removed
    }

    override fun removeAll(elements: Collection<T>): Boolean {
        val removed = internalGetCollection().removeAll(elements)
        if (removed) refresh()
        return removed
    }

    override fun retainAll(elements: Collection<T>): Boolean {
        val changed = internalGetCollection().retainAll(elements)
        if (changed) refresh()
        return changed
    }

    // also keeps the removed element as the return value while refreshing afterwards; removeAt(0)
    // on [a, b] returns a and leaves [b].
    override fun removeAt(index: Int): T = internalGetCollection().removeAt(index).also { refresh() }

    // Returns the element that was previously at index, then refreshes.
    override fun set(index: Int, element: T): T = internalGetCollection().set(index, element).also { refresh() }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun removeIf(filter: Predicate<in T>): Boolean {
        val removed = internalGetCollection().removeIf(filter)
        if (removed) refresh()
        return removed
    }

    override fun listIterator(): MutableListIterator<T> = UpdatingListIterator(collection.listIterator())

    override fun listIterator(index: Int): MutableListIterator<T> =
        UpdatingListIterator(collection.listIterator(index))

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val added = internalGetCollection().addAll(index, elements)
        if (added) refresh()
        return added
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun sort(comparator: Comparator<in T>?) {
        // Sorts the internal list in place and refreshes even when the order did not change.
        Collections.sort(internalGetCollection(), comparator)
        refresh()
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun replaceAll(operator: UnaryOperator<T>) {
        internalGetCollection().replaceAll(operator)
        refresh()
    }

    // Clearing and refilling before a single refresh() means the intermediate empty state is never
    // refreshed; replacing [1, 2] with [3] leaves [3] after one refresh.
    override fun replace(collection: List<T>) {
        val list = internalGetCollection()
        list.clear()
        list.addAll(collection)
        refresh()
    }

    // The slice goes through the default toMutableList copy, so edits to the returned list do not
    // reach this one.
    override fun subList(fromIndex: Int, toIndex: Int): MutableLiveList<T> =
        MutableLiveList(collection.subList(fromIndex, toIndex))
}
