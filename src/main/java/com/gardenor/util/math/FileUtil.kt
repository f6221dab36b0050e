/*
 * Provides vararg max and min helpers for Double, Float, Int and Long; each returns null when
 * called with no arguments instead of throwing.
 */
@file:JvmName("FileUtil")

package com.gardenor.util.math

/**
 * If any value is NaN, this Double version and the Float max and min return NaN.
 */
fun max(vararg values: Double): Double? {
    return values.maxOrNull()
}

fun min(vararg values: Double): Double? {
    return values.minOrNull()
}

fun max(vararg values: Float): Float? {
    return values.maxOrNull()
}

fun min(vararg values: Float): Float? {
    return values.minOrNull()
}

fun max(vararg values: Int): Int? {
    return values.maxOrNull()
}

fun min(vararg values: Int): Int? {
    return values.minOrNull()
}

fun max(vararg values: Long): Long? {
    return values.maxOrNull()
}

fun min(vararg values: Long): Long? {
    return values.minOrNull()
}
