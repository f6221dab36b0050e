/*
 * Exposes kotlinx.coroutines flow operators as plain functions on one object, each handing its
 * flow and lambda to the matching extension and returning that result unchanged.
 */
package com.gardenor.util.coroutines

import kotlin.collections.IndexedValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.withIndex

object FlowTransformations {
    fun <T> filter(flow: Flow<T>, predicate: suspend (T) -> Boolean): Flow<T> = flow.filter(predicate)

    /**
     * The reified R requires inline, so the type check runs at each call site, and items not of
     * type R are dropped.
     */
    inline fun <reified R> filterIsInstance(flow: Flow<*>): Flow<R> = flow.filterIsInstance<R>()

    fun <T> filterNot(flow: Flow<T>, predicate: suspend (T) -> Boolean): Flow<T> = flow.filterNot(predicate)

    fun <T: Any> filterNotNull(flow: Flow<T?>): Flow<T> = flow.filterNotNull()

    /**
     * Suspends until the first item arrives, then stops collection, and throws
     * NoSuchElementException if the flow completes empty.
     */
    suspend fun <T> first(flow: Flow<T>): T = flow.first()

    fun <T, R> map(flow: Flow<T>, transform: suspend (T) -> R): Flow<R> = flow.map(transform)

    fun <T, R : Any> mapNotNull(flow: Flow<T>, transform: suspend (T) -> R?): Flow<R> = flow.mapNotNull(transform)

    fun <T> onEach(flow: Flow<T>, action: suspend (T) -> Unit): Flow<T> = flow.onEach(action)

    /**
     * Indices start at zero for each collection, so emissions a, b give (0, a), (1, b).
     */
    fun <T> withIndex(flow: Flow<T>): Flow<IndexedValue<T>> = flow.withIndex()
}
