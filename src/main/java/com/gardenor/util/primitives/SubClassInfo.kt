/*
 * Key for the subclass cache: equal class and name share one entry.
 */
package com.gardenor.util.primitives

internal data class SubClassInfo(
    val clazz: Class<*>,
    val subClassSimpleName: String
)
