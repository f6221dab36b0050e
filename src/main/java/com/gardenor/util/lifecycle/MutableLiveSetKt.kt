/*
 * The enum variant copies through EnumSet.copyOf in both conversions so the storage stays an
 * EnumSet; mutableLiveSetOf drops duplicate varargs through toSet.
 */
package com.gardenor.util.lifecycle

import com.gardenor.util.collection.enumSetOf
import java.util.EnumSet

inline fun <reified E : Enum<E>> mutableLiveEnumSetOf(vararg elements: E): MutableLiveSet<E> =
        MutableLiveSet(
                enumSetOf(*elements),
                { EnumSet.copyOf(it) },
                { EnumSet.copyOf(it) })

fun <T> mutableLiveSetOf(vararg elements: T): MutableLiveSet<T> = MutableLiveSet(elements.toSet())
