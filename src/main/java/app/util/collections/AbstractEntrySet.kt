package app.util.collections

import kotlin.collections.h_2

abstract class AbstractEntrySet<E : Map.Entry<K, V>, K, V> : h_2<E>() {
    abstract fun containsEntry(entry: Map.Entry<K, V>): kotlin.Boolean

    abstract override fun remove(element: E): kotlin.Boolean

    /**
     * This is final, so subclasses decide membership only through containsEntry.
     */
    final override operator fun contains(element: E): kotlin.Boolean {
        return containsEntry(element)
    }
}
