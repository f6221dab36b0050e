package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

/**
 * Starts this coroutine with the given [receiver] and with a [completion] continuation directly in
 * the current stackframe. When this coroutine suspends for the first time, execution of the code that
 * starts it continues in the caller's stackframe.
 *
 * The thread in which the code of the coroutine actually runs depends
 * on the coroutine context of the corresponding continuation -- it might move from thread to thread
 * if the corresponding dispatcher permits that.
 *
 * @param receiver the receiver to be used for the coroutine.
 * @param completion the continuation for the coroutine.
 */
internal fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    // Both resume paths below go through probeCompletion rather than completion, so debug probes
    // see every completion.
    val probeCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // Thread-context elements of the completion's context are installed only for the
        // synchronous part of the start and are restored even if it throws.
        val threadStateToRecover = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
        } finally {
            restoreThreadContext(context, threadStateToRecover)
        }
    } catch (e: Throwable) {
        // A throw before the first suspension completes the coroutine with that failure instead of
        // propagating it.
        probeCompletion.resumeWith(Result.failure(e))
        return
    }
    // On COROUTINE_SUSPENDED the coroutine resumes completion itself later, so resuming here too
    // would complete it twice.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probeCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Use this function to restart coroutine directly from inside of [suspendCoroutineUninterceptedOrReturn].
 */
internal inline fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }

    // The suspended body completes this ScopeCoroutine later through its own resumption.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // Children are still running, so the caller suspends until they finish.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED

    // A failed final state is thrown to the caller; otherwise the unboxed value is returned.
    return when (state) {
        is CompletedExceptionally -> throw state.cause
        else -> unboxState(state)
    }
}

internal inline fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturnIgnoreTimeout(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }

    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
        else -> {
            val state = makeCompletingOnce(result)
            when {
                state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED

                // a timeout of this very coroutine reports the block's own result instead
                state is CompletedExceptionally && state.cause is TimeoutCancellationException && state.cause.coroutine === this ->
                    when (result) {
                        is CompletedExceptionally -> throw result.cause
                        else -> result
                    }

                // Any other failure, including a timeout belonging to a different coroutine, is
                // rethrown.
                state is CompletedExceptionally -> throw state.cause
                else -> unboxState(state)
            }
        }
    }
}
