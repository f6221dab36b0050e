/*
 * Caches values per key in an ArrayMap seeded with initialValues and builds missing ones with
 * creator and a Context. It locks on the map only when isSynchronized is set. A null result is not
 * stored, so creator runs again on the next lookup.
 */
package com.gardenor.util.collection

import android.content.Context
import androidx.collection.ArrayMap

class ContextualSimpleCache<K, V>(
    initialValues: Map<K, V> = emptyMap(),
    private val isSynchronized: Boolean = false,
    private val creator: (Context, K) -> V,
) {
    private val map = ArrayMap<K, V>().apply { putAll(initialValues) }

    private fun internalGet(context: Context, key: K): V? {
        return map[key] ?: creator(context, key)?.also { map[key] = it }
    }

    operator fun get(context: Context, key: K): V? {
        return if (isSynchronized) {
            synchronized(map) {
                internalGet(context, key)
            }
        } else {
            internalGet(context, key)
        }
    }
}
