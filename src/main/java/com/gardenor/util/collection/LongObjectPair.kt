/*
 * Immutable pair of a primitive long and a value, compared by both fields.
 */
package com.gardenor.util.collection

data class LongObjectPair<out T>(val first: Long, val second: T)
