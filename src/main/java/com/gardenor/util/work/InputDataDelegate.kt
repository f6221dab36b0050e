/*
 * Property delegate that reads a worker's inputData entry, keyed by the given name or else by the
 * property name. Boxed arrays become primitive arrays, and a missing or null entry yields
 * defaultValue.
 */
package com.gardenor.util.work

import androidx.work.ListenableWorker

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class InputDataDelegate<T>(
	private val name: String? = null,
	private val defaultValue: T
) : ReadOnlyProperty<ListenableWorker, T> {

	@Suppress("UNCHECKED_CAST")
	override fun getValue(thisRef: ListenableWorker, property: KProperty<*>): T {
		var value: Any? = thisRef.inputData.keyValueMap[name ?: property.name]
		// An Array<Int> in the map becomes an IntArray, so a property typed IntArray can take the
		// value; other component types stay unchanged.
		if (value is Array<*>) {
			when (value.javaClass.componentType?.kotlin) {
				Boolean::class -> value = (value as Array<Boolean>).toBooleanArray()
				Int::class -> value = (value as Array<Int>).toIntArray()
				Long::class -> value = (value as Array<Long>).toLongArray()
				Float::class -> value = (value as Array<Float>).toFloatArray()
				Double::class -> value = (value as Array<Double>).toDoubleArray()
			}
		}
		// The cast is unchecked, so a value of the wrong type fails only where the property's
		// value is used.
		return value?.let { it as T } ?: defaultValue
	}
}
