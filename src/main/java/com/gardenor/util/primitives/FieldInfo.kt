/*
 * Value key pairing a class with a field name, compared by value.
 */
package com.gardenor.util.primitives

internal data class FieldInfo(val clazz: Class<*>, val fieldName: String)
