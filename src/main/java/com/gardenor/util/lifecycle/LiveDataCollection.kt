/*
 * Exposes a mutable collection as LiveData whose emitted value is a read-only view built once over
 * that collection. Changes go through doAndUpdate or UpdatingIterator, which mutate the backing
 * collection and then call refresh to re-emit the same view; snapshot returns a separate
 * toCollection result instead.
 */
package com.gardenor.util.lifecycle

import androidx.lifecycle.LiveData
import com.gardenor.util.collection.StateCollection
import com.gardenor.util.thread.isInMainThread

abstract class LiveDataCollection<C, MC : C>
private constructor(
    private val view: C,
    protected val collection: MC,
    private val toCollection: (MC) -> C
) : LiveData<C>(view),
    StateCollection<C> {

    /**
     * initValues passes through toMutableCollection first, and the private chain then builds the
     * view over that result.
     */
    constructor(
        initValues: C,
        toMutableCollection: (C) -> MC,
        toCollection: (MC) -> C,
        immutableViewCreator: (MC) -> C
    ) : this(
        collection = toMutableCollection(initValues),
        toCollection = toCollection,
        immutableViewCreator = immutableViewCreator
    )

    private constructor(
        collection: MC,
        toCollection: (MC) -> C,
        immutableViewCreator: (MC) -> C
    ) : this(
        view = immutableViewCreator(collection),
        collection = collection,
        toCollection = toCollection
    )

    /**
     * Runs [action] on the mutable collection and refreshes the observers when
     * [hasChangedPredicate] accepts its result. By default, any result other than `false`
     * counts as a change.
     */
    @Suppress("NOTHING_TO_INLINE")
    inline fun <R> doAndUpdate(
        hasChangedPredicate: (R) -> Boolean = { !(it is Boolean && !it) },
        action: MC.() -> R
    ): R = action(internalGetCollection()).also {
        // With the default predicate, a Unit result refreshes, and only a Boolean false skips it.
        if (hasChangedPredicate(it))
            refresh()
    }

    fun internalGetCollection(): MC = collection

    final override fun snapshot(): C = toCollection(collection)

    final override fun refresh() {
        // The same view instance is emitted each time; from other threads postValue delivers it
        // later on the main thread.
        if (isInMainThread()) {
            value = view
        } else {
            postValue(view)
        }
    }

    protected inner class UpdatingIterator<T>(
        private val delegate: MutableIterator<T>
    ) : MutableIterator<T> by delegate {
        override fun remove() {
            internalGetCollection().run {
                delegate.remove()
                refresh()
            }
        }
    }
}
