/*
 * Sends without suspending and returns false instead of throwing when the channel is full or
 * closed.
 */
package com.gardenor.util.coroutines

import kotlinx.coroutines.channels.SendChannel

fun <E> SendChannel<E>.offerCatching(element: E): Boolean {
    return trySend(element).isSuccess
}
