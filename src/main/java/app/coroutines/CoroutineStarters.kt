/*
 * Starts suspend lambdas at once on the calling thread by invoking their compiled form with a
 * continuation, without going through a dispatcher. The two runSuspendBlock functions install the
 * completion's thread context around the call, then resume the completion with the result or the
 * thrown exception. startUndispatchedOrReturn runs a block against a ScopeCoroutine, then
 * completes it and returns its final value or COROUTINE_SUSPENDED. The suppressions allow the
 * internal kotlinx symbols and the unchecked function casts.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

internal fun runSuspendBlock(
    block: suspend () -> Any?,
    completion: Continuation<Any?>,
) {
    // The continuation returned by the probe is the one used for both invoke and resume.
    val actualCompletion = probeCoroutineCreated(completion)

    val result = runCatching {
        val ctx = completion.context
        val countOrElement = updateThreadContext(ctx, null)
        try {
            (block as Function1<Continuation<Any?>, Any?>).invoke(actualCompletion)
        } finally {
            restoreThreadContext(ctx, countOrElement)
        }
    }.getOrElse { throwable ->
        actualCompletion.resumeWithException(throwable)
        // Returning here keeps a failed block from also being resumed with a value.
        return
    }

    // A suspended block resumes the completion itself later, so resuming it here as well would
    // resume it twice.
    if (result !== COROUTINE_SUSPENDED)
        actualCompletion.resume(result)
}

internal fun runSuspendBlockWithReceiver(
    block: suspend Any?.() -> Any?,
    receiver: Any?,
    completion: Continuation<Any?>,
) {
    val actualCompletion = probeCoroutineCreated(completion)

    val result = runCatching {
        val ctx = completion.context
        val countOrElement = updateThreadContext(ctx, null)
        try {
            (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, actualCompletion)
        } finally {
            restoreThreadContext(ctx, countOrElement)
        }
    }.getOrElse { throwable ->
        actualCompletion.resumeWithException(throwable)
        return
    }

    if (result !== COROUTINE_SUSPENDED)
        actualCompletion.resume(result)
}

internal fun startUndispatchedOrReturn(
    selectInstance: ScopeCoroutine<Any?>,
    receiver: Any?,
    block: suspend Any?.() -> Any?,
): Any? {
    // A throw becomes a CompletedExceptionally state instead of a resume.
    val result = runCatching {
        (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(receiver, selectInstance)
    }.getOrElse { throwable ->
        CompletedExceptionally(throwable, false)
    }

    if (result === COROUTINE_SUSPENDED)
        return COROUTINE_SUSPENDED

    val pollResult = selectInstance.makeCompletingOnce(result)
    // COMPLETING_WAITING_CHILDREN means children are still running, so the caller suspends until
    // they finish.
    return if (pollResult === COMPLETING_WAITING_CHILDREN) {
        COROUTINE_SUSPENDED
    } else if (pollResult is CompletedExceptionally) {
        throw pollResult.cause
    } else {
        pollResult.unboxState()
    }
}
