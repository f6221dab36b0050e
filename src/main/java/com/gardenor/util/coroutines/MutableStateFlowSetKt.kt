/*
 * Factory helpers for MutableStateFlowSet. The enum variant makes both its mutable and read-only
 * copies with EnumSet.copyOf.
 */
package com.gardenor.util.coroutines

import com.gardenor.util.collection.enumSetOf
import java.util.EnumSet

fun <T> mutableStateFlowSetOf(vararg elements: T): MutableStateFlowSet<T> = MutableStateFlowSet(elements.toSet())

inline fun <reified E : Enum<E>> mutableStateFlowEnumSetOf (vararg elements: E): MutableStateFlowSet<E> = MutableStateFlowSet(enumSetOf(*elements), { EnumSet.copyOf(this) }) {
    EnumSet.copyOf(this)
}
