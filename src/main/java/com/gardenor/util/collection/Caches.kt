/*
 * Builds a SimpleEnumCache for the reified enum class, passing through the flag and creator.
 */
package com.gardenor.util.collection

inline fun <reified K : Enum<K>, V> enumCache(
    isSynchronized: Boolean = false,
    noinline creator: (K) -> V,
) = SimpleEnumCache<K, V>(K::class.java, isSynchronized = isSynchronized, creator = creator)
