/*
 * A read-only Set wrapper that forwards every query to the wrapped set and reflects its later
 * changes. Equality, hash and text come from the delegate, and the iterator is wrapped so it
 * cannot be used to change the set.
 */
package com.gardenor.util.collection.internal

/**
 * View of [Set] interface that deactivates all mutating functions, its iterator included
 */
class ImmutableSetView<T>(private val delegate: Set<T>) : Set<T> {

    override val size: Int
        get() = delegate.size

    override fun contains(element: T): Boolean = delegate.contains(element)

    override fun containsAll(elements: Collection<T>): Boolean = delegate.containsAll(elements)

    override fun isEmpty(): Boolean = delegate.isEmpty()

    override fun iterator(): Iterator<T> = ImmutableIterator(delegate.iterator())

    override fun equals(other: Any?): Boolean = other === this || delegate == other

    override fun hashCode(): Int = delegate.hashCode()

    override fun toString(): String = delegate.toString()

    /**
     * Hides the delegate iterator's type, so its remove cannot be reached by a cast.
     */
    private class ImmutableIterator<T>(delegate: Iterator<T>) : Iterator<T> by delegate
}
