/*
 * Immutable pair of an Int and a Long, compared by both values.
 */
package com.gardenor.util.collection

data class IntLongPair(val first: Int, val second: Long)
