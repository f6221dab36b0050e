/*
 * Immutable pair of an Int and a Boolean, compared by both values.
 */
package com.gardenor.util.collection

data class IntBooleanPair(val first: Int, val second: Boolean)
