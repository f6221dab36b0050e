@file:JvmName("MutableStateFlowMapKt")

package com.gardenor.util.coroutines

import java.util.EnumMap

/**
 * Return a new [MutableStateFlowMap] backed by an [EnumMap] with specified contents, given as a list of pairs
 * where the first component is a key and the second one is a value.
 * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
 */
inline fun <reified K : Enum<K>, V : Any> mutableStateFlowEnumMapOf(vararg pairs: Pair<K, V>): MutableStateFlowMap<K, V> {
    // EnumMap needs the key class, which the reified K supplies.
    val map = EnumMap<K, V>(K::class.java)
    pairs.forEach { (key, value) -> map[key] = value }
    // Copies stay EnumMaps, so iteration follows enum declaration order rather than pair order.
    return MutableStateFlowMap(map, { EnumMap(this) }, { EnumMap(this) })
}

/**
 * Return a new [MutableStateFlowMap] with specified contents, given as a list of pairs
 * where the first component is a key and the second one is a value.
 *
 * If multiple pairs have the same key, the resulting map will contain the value from the last of those pairs.
 * Entries of the map are iterated in the order of specification of the corresponding pairs.
 */
fun <K, V : Any> mutableStateFlowMapOf(vararg pairs: Pair<K, V>) = MutableStateFlowMap<K, V>(mapOf(*pairs))
