/*
 * Extension helpers adapt Flow and SharedFlow for ViewModel code and for shaping streams.
 * Non-suspending emits launch into viewModelScope, so call(viewModel) goes through emit(viewModel,
 * value). mapToState derives a StateFlow whose initial value is the transformed current value.
 * timeout loops, racing each upstream value against a fresh delay producer, and re-emits values
 * until upstream closes or a delay wins.
 */
package com.gardenor.util.coroutines

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

fun MutableSharedFlow<Unit>.call(viewModel: ViewModel) {
    // Unit is the only payload, so the flow acts as a plain event trigger.
    emit(viewModel, Unit)
}

suspend fun MutableSharedFlow<Unit>.call() = emit(Unit)

fun <T1, T2> combineToPair(f1: Flow<T1>, f2: Flow<T2>): Flow<Pair<T1, T2>> = combine(f1, f2) { flow1, flow2 -> flow1 to flow2 }

fun <T> MutableSharedFlow<T>.emit(viewModel: ViewModel, value: T) {
    // Launching lets non-suspending callers emit, and ties the pending emission to the ViewModel's
    // scope.
    viewModel.viewModelScope.launch { emit(value) }
}

/**
 * The seed is computed synchronously from value, so the result holds a state before the mapped
 * upstream produces anything.
 */
fun <T, R> StateFlow<T>.mapToState(
    coroutineScope: CoroutineScope,
    started: SharingStarted = SharingStarted.WhileSubscribed(),
    transform: (T) -> R,
): StateFlow<R> = map { toEffect -> transform(toEffect) }.stateIn(coroutineScope, started, transform(value))

fun <T> CoroutineScope.startCollection(flow: Flow<T>, block: suspend T.() -> Unit): Job = launch {
    flow.collect(block)
}

// Each upstream value restarts the timer; if the timer fires first, the flow fails with FlowTimeoutException.
fun <T> Flow<T>.timeout(timeoutDelay: Long, timeoutScope: CoroutineScope = CoroutineScope(Dispatchers.Default)): Flow<T> = flow {
    coroutineScope {
        // Upstream is collected in its own producer so select can wait on it and the timer
        // together.
        val upstreamValues = produce { collect { send(TimeoutState.Value(it)) } }
        var latestScope: ProducerScope<Unit>? = null
        var latestTimeoutState: TimeoutState = TimeoutState.Initial
        while (latestTimeoutState !is TimeoutState.Final) {
            // Each round starts a new timer; with timeoutDelay 500, a value at 300 ms cancels it
            // and a fresh 500 ms timer begins.
            val newTimeout = timeoutScope.produce {
                latestScope = this
                delay(timeoutDelay)
                send(Unit)
            }

            select<Unit> {
                upstreamValues.onReceiveCatching { value ->
                    newTimeout.cancel()
                    if (value.isSuccess) {
                        val timeoutValue = value.getOrThrow()
                        latestTimeoutState = timeoutValue
                        emit(timeoutValue.value)
                    } else {
                        // A closed upstream channel ends the loop normally.
                        latestTimeoutState = TimeoutState.Final.Done
                    }
                }

                newTimeout.onReceiveCatching { value ->
                    if (value.isSuccess) {
                        latestTimeoutState = TimeoutState.Final.Timeout
                    }
                }
            }
        }
        // The timer producer runs in timeoutScope, not this coroutineScope, so it is closed
        // explicitly.
        latestScope?.close()
        // Only a timer win turns into an exception.
        if (latestTimeoutState is TimeoutState.Final.Timeout) {
            throw FlowTimeoutException()
        }
    }
}
