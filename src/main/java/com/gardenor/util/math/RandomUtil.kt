/*
 * Random helpers backed by Kotlin's default Random.
 */
@file:JvmName("RandomUtil")

package com.gardenor.util.math

import kotlin.random.Random

/**
 * The upper bound gets one added because nextInt excludes it; (1, 6) yields 1 through 6.
 */
fun getRandomInt(fromIncluded: Int, toIncluded: Int) = Random.nextInt(fromIncluded, toIncluded + 1)

/**
 * Yields 0 through 9999.
 */
fun getRandomId(): Int {
    return Random.nextInt(10000)
}
