package com.gardenor.util.lifecycle.internal

/**
 * Exposes a read-only iterator as a [MutableIterator] whose [remove] always fails.
 */
internal class ImmutableMutableIterator<out T : Any>(delegate: Iterator<T>)
    : MutableIterator<T>, Iterator<T> by delegate {

    /**
     * Declared as Nothing because every removal attempt throws, keeping iteration read-only.
     */
    override fun remove(): Nothing = throw UnsupportedOperationException()
}
