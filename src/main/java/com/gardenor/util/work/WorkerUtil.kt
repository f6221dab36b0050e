@file:JvmName("WorkerUtil")

package com.gardenor.util.work

import androidx.work.ListenableWorker

import kotlin.properties.ReadOnlyProperty

/**
 * Retrieve a property from the inputData of a [ListenableWorker].
 *
 * @param name is the name of the key in the inputData (the property name otherwise)
 * @param defaultValue is the value returned when no value is provided
 *
 * **/
fun <T> inputData(name: String? = null, defaultValue: T): ReadOnlyProperty<ListenableWorker, T> =
	InputDataDelegate<T>(name, defaultValue)
