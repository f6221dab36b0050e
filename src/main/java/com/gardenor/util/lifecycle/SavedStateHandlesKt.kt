/*
 * Reads enum values that are stored in a SavedStateHandle under their constant names, converting
 * them with enumValueOf or Enum.valueOf, which throw IllegalArgumentException for an unknown name.
 * getEnum returns null when the key is absent or its value is null, whereas require and
 * requireEnum throw IllegalArgumentException instead. The overloads that take a Class do the same
 * without a reified type parameter.
 */
package com.gardenor.util.lifecycle

import androidx.lifecycle.SavedStateHandle
import java.lang.Enum.valueOf

inline fun <reified T : Enum<T>> SavedStateHandle.getEnum(key: String): T? {
    return this.get<String>(key)?.let { enumValueOf<T>(it) }
}

fun <T> SavedStateHandle.require(key: String): T {
    return get(key) ?: throw IllegalArgumentException("Value with key $key was required from handle but was null")
}

inline fun <reified T : Enum<T>> SavedStateHandle.requireEnum(key: String): T {
    return enumValueOf(require(key))
}

fun <T : Enum<T>> SavedStateHandle.getEnum(key: String, clazz: Class<T>): T? {
    return this.get<String?>(key)?.let { valueOf(clazz, it) }
}

fun <T : Enum<T>> SavedStateHandle.requireEnum(key: String, clazz: Class<T>): T {
    return valueOf(clazz, require(key))
}
