/*
 * Base for entry sets: contains is fixed to delegate to containsEntry, and subclasses supply
 * containsEntry and remove.
 */
package app.util.collections

import kotlin.collections.AbstractMutableSet

abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    abstract fun containsEntry(entry: Map.Entry<K, V>): kotlin.Boolean

    abstract override fun remove(element: E): kotlin.Boolean

    final override operator fun contains(element: E): kotlin.Boolean {
        return containsEntry(element)
    }
}
