/*
 * Wraps a plain Int of combined bit flags, as returned by the flag helpers.
 */
package com.gardenor.util.math

@JvmInline
value class BitSet(val value: Int)
