/*
 * A read-only List wrapper whose every query forwards to the wrapped list, so it shows later
 * changes made through other references to that list. Iterators and sub lists get wrappers of
 * their own instead of being handed out from the delegate as they are.
 */
package com.gardenor.util.collection.internal

/**
 * View of [List] interface that deactivates all mutating functions, iterators and sub lists included
 */
class ImmutableListView<T>(private val delegate: List<T>) : List<T> {

    override val size: Int
        get() = delegate.size

    override fun contains(element: T): Boolean = delegate.contains(element)

    override fun containsAll(elements: Collection<T>): Boolean = delegate.containsAll(elements)

    override fun get(index: Int): T = delegate[index]

    override fun indexOf(element: T): Int = delegate.indexOf(element)

    override fun isEmpty(): Boolean = delegate.isEmpty()

    override fun iterator(): Iterator<T> = ImmutableListIterator(delegate.listIterator())

    override fun lastIndexOf(element: T): Int = delegate.lastIndexOf(element)

    override fun listIterator(): ListIterator<T> = ImmutableListIterator(delegate.listIterator())

    override fun listIterator(index: Int): ListIterator<T> = ImmutableListIterator(delegate.listIterator(index))

    /**
     * A sub list stays backed by the delegate, so it is wrapped again to keep it read-only too.
     */
    override fun subList(fromIndex: Int, toIndex: Int): List<T> = ImmutableListView(delegate.subList(fromIndex, toIndex))

    /**
     * Equality compares the delegate to other, so the view equals any list with the same elements
     * in the same order.
     */
    override fun equals(other: Any?): Boolean = other === this || delegate == other

    override fun hashCode(): Int = delegate.hashCode()

    override fun toString(): String = delegate.toString()

    /**
     * Reads pass through "by" while the delegate's concrete type stays hidden, so a mutable
     * iterator behind it cannot be cast back and used.
     */
    private class ImmutableListIterator<T>(delegate: ListIterator<T>) : ListIterator<T> by delegate
}
