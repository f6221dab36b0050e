/*
 * Creates a MutableStateFlowList holding the given elements in order, or an empty one when none
 * are passed.
 */
@file:JvmName("MutableStateFlowListKt")

package com.gardenor.util.coroutines

fun <T> mutableStateFlowListOf(vararg elements: T): MutableStateFlowList<T> =
    MutableStateFlowList(elements.asList())
