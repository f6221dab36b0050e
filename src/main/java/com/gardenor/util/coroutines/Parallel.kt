/*
 * Starts block for every element in its own async child and returns once all of them finish.
 */
package com.gardenor.util.coroutines

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

suspend inline fun <T> Iterable<T>.parallelForEach(crossinline block: suspend (T) -> Unit) {
    coroutineScope {
        map {
            async { block(it) }
        }.awaitAll()
    }
}
