/*
 * Top-level helpers for arrays, collections, maps and enum sets and maps, compiled into a class
 * named IterUtil for Java callers. Most are thin wrappers over Kotlin standard library or
 * java.util calls. The reified enum helpers take the enum class from the type argument instead of
 * a Class parameter. Several accept null and treat it as empty or absent. concat and cut can hand
 * back the caller's own list rather than a copy.
 */
@file:JvmName("IterUtil")

package com.gardenor.util.collection

import androidx.collection.SimpleArrayMap
import java.util.Collections
import java.util.EnumMap
import java.util.EnumSet

fun <T> asCollection(array: Array<T>): Collection<T> = array.asList()

/**
 * With exactly one list, that same instance is returned, not a copy. With two or more lists, a new
 * list holds their elements in argument order, keeping duplicates.
 */
fun <T> concat(vararg lists: List<T>): List<T> = when (lists.size) {
    0 -> listOf()
    1 -> lists[0]
    else -> mutableListOf<T>().also { for (list in lists) it.addAll(list) }
}

/**
 * A null array yields false.
 */
fun <T> contains(array: Array<out T>?, element: T): Boolean = array?.contains(element) == true

fun <T> cut(array: Array<out T>, length: Int): List<List<T>> = cut(array.toList(), length)

inline fun <reified E : Enum<E>> emptyEnumSet(): EnumSet<E> = EnumSet.noneOf(E::class.java)

fun <T> emptyIterator(): MutableIterator<T> = Collections.emptyIterator()

inline fun <reified K : Enum<K>, V> enumMap(): EnumMap<K, V> = EnumMap(K::class.java)

/**
 * If a key appears in more than one pair, the later pair's value overwrites the earlier one.
 */
inline fun <reified K : Enum<K>, V> enumMapOf(vararg pairs: Pair<K, V>) = EnumMap<K, V>(K::class.java)
    .also { result ->
        pairs.forEach { result[it.first] = it.second }
    }

/**
 * Duplicate values collapse, because the result is a set.
 */
inline fun <reified E : Enum<E>> enumSetOf(vararg values: E): EnumSet<E> = when {
    values.isEmpty() -> EnumSet.noneOf(E::class.java)
    values.size == 1 -> EnumSet.of(values[0])
    else -> EnumSet.noneOf(E::class.java).apply {
        for (value in values)
            add(value)
    }
}

inline fun forEach(iterator: IntIterator, action: (Int) -> Unit) = iterator.forEach(action)

inline fun <reified E : Enum<E>> fullEnumSet(): EnumSet<E> = EnumSet.allOf(E::class.java)

/**
 * A null iterable yields null, but an empty one makes last() throw NoSuchElementException.
 */
fun <T> getLast(iterable: Iterable<T>?): T? = iterable?.last()

/**
 * Gives -1 both for a null array and for an element that is absent.
 */
fun <T> indexOf(array: Array<out T>?, element: T): Int = array?.indexOf(element) ?: -1

/**
 * A null iterable makes the safe call yield null, and null != false is true, so null counts as
 * empty.
 */
fun <T> isEmpty(iterable: Iterable<T>?): Boolean = iterable?.none() != false

inline fun <K, V, reified R> mapToArray(map: Map<K, V>, transform: (Map.Entry<K, V>) -> R): Array<R?> =
    map.map(transform).toTypedArray()

inline fun <T> mapToIntArray(collection: Collection<T>, transform: (T) -> Int): IntArray =
    collection.map(transform).toIntArray()

/**
 * Duplicates are dropped and first-seen order is kept, since union and mutableSetOf both build
 * insertion-ordered sets; for example, [1,2] and [2,3] give {1,2,3}.
 */
fun <T> merge(vararg lists: List<T>): Set<T> = when {
    lists.isNotEmpty() -> when (lists.size) {
        1 -> lists[0].toSet()
        2 -> lists[0].union(lists[1])
        else -> mutableSetOf<T>().also { for (list in lists) it.addAll(list) }
    }
    else -> setOf()
}

/**
 * Removes at most one entry: the first in the map's iteration order that matches. The break stops
 * the scan right after the removal.
 */
inline fun <K, V> removeFirst(
    map: MutableMap<K, V>,
    predicate: (K, V) -> Boolean
) {
    val iterator = map.entries.iterator()
    while (iterator.hasNext()) {
        val entry = iterator.next()
        if (predicate(entry.key, entry.value)) {
            iterator.remove()
            break
        }
    }
}

/**
 * Does nothing when given null. Removal goes through the iterator, so the iterable's iterator must
 * support remove.
 */
fun <T> removeNulls(iterable: MutableIterable<T?>?) {
    if (iterable != null) {
        val iterator = iterable.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                iterator.remove()
            }
        }
    }
}

/**
 * Lets SimpleArrayMap be written as map[key] = value, and returns the value that was previously
 * stored under that key.
 */
operator fun <K, V> SimpleArrayMap<K, V>.set(key: K, value: V): V? {
    return put(key, value)
}

fun <S, T : S> toArray(collection: Collection<T>?, clazz: Class<S>): Array<S>? {
    if (collection == null) {
        return null
    }
    // The array is created with clazz as its runtime component type, so Java callers get a
    // properly typed array. A null collection returns null instead.
    val array = java.lang.reflect.Array.newInstance(clazz, collection.size) as Array<S>
    var index = 0
    for (item in collection) {
        array[index++] = item
    }
    return array
}

/**
 * The wrapper locks on itself for single calls, but iterating over it still needs the caller to
 * synchronize on it.
 */
fun <T> toConcurrent(collection: Collection<T>): Collection<T> = Collections.synchronizedCollection(collection)

/**
 * Splits the list into chunks of length elements, with the last chunk holding any remainder; for
 * example, five items with length 2 give [[a,b],[c,d],[e]]. A length of 0, or one longer than the
 * list, returns the original list as the only chunk.
 */
fun <T> cut(list: List<T>, length: Int): List<List<T>> = when {
    (length == 0) || (length > list.size) -> listOf(list)
    else -> mutableListOf<List<T>>().apply {
        var cut: MutableList<T>? = null
        for (index in list.indices) {
            // At each nonzero multiple of length, the filled chunk is flushed. cut is non-null
            // here because the previous index added an element to it.
            if (index > 0 && index % length == 0) {
                add(cut!!)
                cut = null
            }
            if (cut == null) {
                cut = mutableListOf<T>()
            }
            cut += list[index]
        }
        // Adds the trailing chunk, which can be shorter than length.
        cut?.let { add(it) }
    }
}

fun <T> isEmpty(array: Array<out T>?): Boolean = array.isNullOrEmpty()

fun <T> toConcurrent(list: List<T>): List<T> = Collections.synchronizedList(list)

fun isEmpty(array: IntArray?): Boolean = array == null || array.isEmpty()

fun <T> toConcurrent(set: Set<T>): Set<T> = Collections.synchronizedSet(set)

fun <K, V> toConcurrent(map: Map<K, V>): Map<K, V> = Collections.synchronizedMap(map)

inline fun <T, reified R> mapToArray(collection: Collection<T>, transform: (T) -> R): Array<R> =
    collection.map(transform).toTypedArray()

inline fun <T, reified R> mapToArray(array: Array<T>, transform: (T) -> R): Array<R> =
    array.map(transform).toTypedArray()
