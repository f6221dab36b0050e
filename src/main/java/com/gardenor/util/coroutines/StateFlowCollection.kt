/*
 * Wraps a mutable collection so it can be observed as a StateFlow that emits again whenever a
 * change is reported. The live collection is built from the initial values, and collectors and
 * value both receive one read-only view over it. The flow holds that view in a wrapper with a
 * random id. Changes made through doAndUpdate or the iterator's remove call refresh, which stores
 * a new wrapper. Writes made directly through internalGetCollection are not emitted until refresh
 * is called.
 */
package com.gardenor.util.coroutines

import com.gardenor.util.collection.StateCollection
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class StateFlowCollection<C, MC : C>(
       initValues: C,
       toMutableCollection: (C) -> MC,
       private val toCollection: (MC) -> C,
       immutableViewCreator: (MC) -> C
) : StateFlow<C>, StateCollection<C> {
    protected val collection: MC = toMutableCollection(initValues)
    private val view = immutableViewCreator(collection)
    private val flow = MutableStateFlow(UniqueView(view))

    /**
     * The default predicate refreshes for any result that is not exactly false: true, Unit or a
     * non-Boolean value all count as a change.
     */
    fun <R> doAndUpdate(hasChangedPredicate: (R) -> Boolean = { it as? Boolean != false }, action: (MC) -> R): R {
        val result = action(internalGetCollection())
        if (hasChangedPredicate(result)) {
            refresh()
        }
        return result
    }

    override suspend fun collect(collector: FlowCollector<C>) = flow.collect { collector.emit(it.view) }

    override val replayCache: List<C>
        get() = throw UnsupportedOperationException()

    /**
     * Returns the read-only view over the live collection.
     */
    override val value: C
        get() = view

    fun internalGetCollection(): MC = collection

    override fun refresh() {
        flow.value = UniqueView(view)
    }

    /**
     * Unlike value, which follows later changes, this returns a separate copy made by
     * toCollection.
     */
    override fun snapshot(): C = toCollection(collection)

    protected inner class UpdatingIterator<T>(private val delegate: MutableIterator<T>) : MutableIterator<T> {
        override fun hasNext(): Boolean = delegate.hasNext()
        override fun next(): T = delegate.next()

        override fun remove() {
            internalGetCollection().run {
                delegate.remove()
                refresh()
            }
        }
    }

    // A fresh id makes every refresh a distinct state, even when the view is the same object
    private data class UniqueView<C>(val view: C, val id: UUID = UUID.randomUUID())
}
