/*
 * Varargs factory that builds a MutableLiveList from the given elements.
 */
@file:JvmName("MutableLiveListKt")

package com.gardenor.util.lifecycle

fun <T> mutableLiveListOf(vararg elements: T): MutableLiveList<T> =
    MutableLiveList(elements.toList())
