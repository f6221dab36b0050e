/*
 * Small collection helpers: removeFirst deletes only the first entry, in the map's iteration
 * order, that matches the predicate, and sparseArrayOf builds a SparseArray presized to the pair
 * count, where a later duplicate key overwrites an earlier one.
 */
package com.gardenor.core.player.extension

import android.util.SparseArray

inline fun <K, V> MutableMap<K, V>.removeFirst(predicate: (K, V) -> Boolean) {
    val it = this.iterator()
    while (it.hasNext()) {
        val entry = it.next()
        if (predicate(entry.key, entry.value)) {
            it.remove()
            break
        }
    }
}

@Suppress("UNCHECKED_CAST")
inline fun <T> sparseArrayOf(vararg pairs: Pair<Int, T>): SparseArray<T> {
    return SparseArray<T>(pairs.size).apply { pairs.forEach {put(it.first, it.second)}}
}
