/*
 * Expands an int range into an array; for example, 3..6 gives [3,4,5,6].
 */
package com.gardenor.util.collection

fun IntRange.toIntArray() = when {
    isEmpty() -> intArrayOf()
    first == last -> intArrayOf(first)
    else -> {
        val size = last - first + 1
        IntArray(size) { first + it }
    }
}
