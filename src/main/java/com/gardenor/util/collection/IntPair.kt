package com.gardenor.util.collection

/**
 * Both values stay primitive ints.
 */
data class IntPair(val first: Int, val second: Int)
