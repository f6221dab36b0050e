/*
 * Builds a MutableLiveMap from pairs, backed by EnumMap for enum keys.
 */
package com.gardenor.util.lifecycle

import java.util.EnumMap

inline fun <reified K : Enum<K>, V : Any> mutableLiveEnumMapOf(
    vararg pairs: Pair<K, V>,
): MutableLiveMap<K, V> = MutableLiveMap(
    EnumMap<K, V>(K::class.java).apply {
        // When a key repeats, the later pair overwrites the earlier one.
        for ((key, value) in pairs) {
            put(key, value)
        }
    },
    { EnumMap(it) },
    { EnumMap(it) },
)

fun <K, V : Any> mutableLiveMapOf(
    vararg pairs: Pair<K, V>
): MutableLiveMap<K, V> = MutableLiveMap(pairs.toMap())
