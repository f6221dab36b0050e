/*
 * Int comparison plus null-preserving conversion of number collections into primitive arrays,
 * element by element in iteration order.
 */
@file:JvmName("PrimitiveUtil")

package com.gardenor.util.primitives

fun compare(lhs: Int, rhs: Int): Int = lhs.compareTo(rhs)

fun Collection<Number>?.toDoubleArray(): DoubleArray? =
  run {
    this ?: return null

    val array = DoubleArray(size)
    forEachIndexed { i, e -> array[i] = e.toDouble() }
    array
  }

fun Collection<Number>?.toFloatArray(): FloatArray? =
  run {
    this ?: return null

    val array = FloatArray(size)
    forEachIndexed { i, e -> array[i] = e.toFloat() }
    array
  }

/**
 * Conversion follows Number.toInt, so 2.9 becomes 2 and an out-of-range Long keeps only its low 32
 * bits.
 */
fun Collection<Number>?.toIntArray(): IntArray? =
  run {
    this ?: return null

    val array = IntArray(size)
    forEachIndexed { i, e -> array[i] = e.toInt() }
    array
  }

fun Collection<Number>?.toLongArray(): LongArray? =
  run {
    this ?: return null

    val array = LongArray(size)
    forEachIndexed { i, e -> array[i] = e.toLong() }
    array
  }
