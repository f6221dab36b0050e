/*
 * Immutable pair of an Int and any value, covariant in T.
 */
package com.gardenor.util.collection

data class IntObjectPair<out T>(val first: Int, val second: T)
