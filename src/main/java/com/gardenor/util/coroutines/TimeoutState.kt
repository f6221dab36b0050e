/*
 * States of a wait: Initial, then Value with a payload, then Final as Done or Timeout.
 */
package com.gardenor.util.coroutines

sealed class TimeoutState {
    object Initial : TimeoutState()
    data class Value<T>(val value: T) : TimeoutState()
    sealed class Final : TimeoutState() {
        object Done : Final()
        object Timeout : Final()
    }
}
