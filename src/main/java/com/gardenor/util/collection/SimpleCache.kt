/*
 * Memoizing lookup: get returns the stored value for a key, or calls creator and stores its
 * result. When isSynchronized is true, the lookup and the creation both run while holding the
 * map's lock.
 */
package com.gardenor.util.collection

import androidx.collection.ArrayMap

class SimpleCache<K, V>(
    initialValues: Map<K, V> = emptyMap(),
    private val isSynchronized: Boolean = false,
    private val creator: (K) -> V
) {

    /**
     * The initial entries are copied in, so later changes to the passed map are not seen.
     */
    private val map = ArrayMap<K, V>().apply { putAll(initialValues) }

    // Null results of the creator are not cached
    private fun internalGet(key: K): V = map[key] ?: creator(key).also { if (it != null) map[key] = it }

    operator fun get(key: K): V = if (isSynchronized) synchronized(map) { internalGet(key) } else internalGet(key)
}
