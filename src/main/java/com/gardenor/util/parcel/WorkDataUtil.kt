/*
 * Converts between WorkManager Data, Bundle and enum values: enums travel as constant names in
 * strings or string arrays, putValue sends an untyped value to the matching typed Data.Builder
 * setter, and toBundle and toData copy every key across.
 */
@file:JvmName("WorkDataUtil")

package com.gardenor.util.parcel

import android.os.Bundle
import androidx.work.Data

/**
 * Returns null when the key is absent; a stored name that matches no constant of T makes
 * enumValueOf throw IllegalArgumentException.
 */
inline fun <reified T : Enum<T>> Data.getEnum(key: String): T? = getString(key)?.let { enumValueOf<T>(it) }

inline fun <reified T : Enum<T>> Data.getEnumList(key: String): List<T>? =
  getStringArray(key)?.map { enumValueOf<T>(it) }

fun <T : Enum<T>> Data.Builder.putEnum(key: String, enumValue: T?): Data.Builder = putString(key, enumValue?.name)

/**
 * Stores names in list order, e.g. [RED, BLUE] becomes the array ["RED", "BLUE"]; an empty list
 * gives an empty array.
 */
fun <T : Enum<T>> Data.Builder.putEnumList(key: String, value: List<T>): Data.Builder =
  putStringArray(key, arrayOfNulls<String>(value.size).also { array ->
    value.forEachIndexed { i, e -> array[i] = e.name }
  })

fun Data.Builder.putValue(key: String, value: Any?): Data.Builder = when (value) {
  null       -> putString(key, null)
  is Boolean -> putBoolean(key, value)
  is Byte    -> putByte(key, value)
  is Int     -> putInt(key, value)
  is Long    -> putLong(key, value)
  is Float   -> putFloat(key, value)
  is Double  -> putDouble(key, value)
  is String  -> putString(key, value)
  is BooleanArray -> putBooleanArray(key, value)
  is ByteArray -> putByteArray(key, value)
  is IntArray -> putIntArray(key, value)
  is LongArray -> putLongArray(key, value)
  is FloatArray -> putFloatArray(key, value)
  is DoubleArray -> putDoubleArray(key, value)
  is Array<*> -> {
    // Only arrays whose element type is String or a subtype pass; boxed number arrays such as
    // Array<Int> fail the require with IllegalArgumentException.
    val componentType = requireNotNull(value.javaClass.componentType)
    require(String::class.java.isAssignableFrom(componentType)) {
      "Illegal value array of type ${componentType.canonicalName} for key $key"
    }
    putStringArray(key, value as Array<String>)
  }
  else       -> throw IllegalArgumentException("Key $key has invalid type ${value.javaClass.canonicalName}")
}

fun Data.toBundle(): Bundle = Bundle().also { bundle ->
  keyValueMap.forEach { (key, value) ->
    @Suppress("UNCHECKED_CAST")
    var tempValue = value
    tempValue = when (tempValue) {
        is Array<*> -> {
          // Boxed arrays are unboxed into primitive arrays before going into the bundle
          val componentType = requireNotNull(tempValue.javaClass.componentType)
          // Each boxed element class is checked against the runtime component type, e.g. an
          // Array<Int> becomes an IntArray, while a String array falls through unchanged.
          when {
            Byte::class.javaObjectType.isAssignableFrom(componentType) -> (tempValue as Array<Byte>).toByteArray()
            Boolean::class.javaObjectType.isAssignableFrom(componentType) -> (tempValue as Array<Boolean>).toBooleanArray()
            Int::class.javaObjectType.isAssignableFrom(componentType) -> (tempValue as Array<Int>).toIntArray()
            Long::class.javaObjectType.isAssignableFrom(componentType) -> (tempValue as Array<Long>).toLongArray()
            Float::class.javaObjectType.isAssignableFrom(componentType) -> (tempValue as Array<Float>).toFloatArray()
            Double::class.javaObjectType.isAssignableFrom(componentType) -> (tempValue as Array<Double>).toDoubleArray()
            else -> tempValue
          }
        }
        else -> tempValue
    }
    bundle.putValue(key, tempValue)
  }
}

/**
 * Stops with IllegalArgumentException at the first Bundle value type that putValue lacks, such as
 * Short, Char or Parcelable.
 */
fun Bundle.toData(): Data = Data.Builder().also { data ->
  keySet().forEach { key ->
    data.putValue(key, get(key))
  }
}.build()

/**
 * These variants take the enum Class explicitly instead of a reified type, so Java can call them;
 * missing keys and unknown names behave as in the reified versions.
 */
fun <T : Enum<T>> Data.getEnum(key: String, clazz: Class<T>): T? =
  getString(key)?.let { value -> java.lang.Enum.valueOf(clazz, value) }

fun <T : Enum<T>> Data.getEnumList(key: String, clazz: Class<T>): List<T>? =
  getStringArray(key)?.map { java.lang.Enum.valueOf(clazz, it) }
