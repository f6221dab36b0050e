/*
 * Null-tolerant equality through Kotlin ==, which checks null before calling equals.
 */
@file:JvmName("ObjectUtil")

package com.gardenor.util.primitives

fun equals(o1: Any?, o2: Any?): Boolean = o1 == o2
