/*
 * Memoizes a value per enum constant in an EnumMap: get returns the stored value, or runs creator
 * and stores its result. When isSynchronized is true, this happens under the map's lock.
 */
package com.gardenor.util.collection

import java.util.EnumMap

class SimpleEnumCache<K : Enum<K>, V>(
    clazz: Class<K>,
    initialValues: EnumMap<K, V> = EnumMap(clazz),
    private val isSynchronized: Boolean = false,
    private val creator: (K) -> V
) {

    /**
     * EnumMap needs the enum's Class at construction, which is why clazz is a parameter.
     */
    private val map = EnumMap<K, V>(clazz).apply { putAll(initialValues) }

    private fun internalGet(key: K): V = map[key] ?: creator(key).apply { map[key] = this }

    fun get(key: K): V = if (isSynchronized) synchronized(map) { internalGet(key) } else internalGet(key)
}
