/*
 * Runs suspend blocks directly on the caller's stack, with no dispatcher hop, and turns their
 * immediate outcome into either a finished value or the COROUTINE_SUSPENDED marker.
 * startUndispatched reports every outcome through the completion continuation. The two call
 * variants pass the block's return to the ScopeCoroutine's makeCompletingOnce and return what the
 * caller should yield. The suppressions allow use of kotlinx.coroutines internals such as
 * ScopeCoroutine and its completion states.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Utility object for starting undispatched coroutines.
 */
object UndispatchedStarter {

    /**
     * Start block as undispatched coroutine with receiver and completion,
     * running it in the thread context of the completion.
     */
    fun <R, T> startUndispatched(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
    ) {
        // This is the standard library's debug-probe hook: without an installed probe agent it
        // returns completion unchanged. The block and every result then go through the
        // continuation it returns.
        val actualCompletion = probeCoroutineCreated(completion)

        val result = try {
            val context = completion.context
            // Installs the completion context's thread-local elements for the synchronous part of
            // the block. The finally block restores the old values whether the block returns,
            // throws or suspends.
            val oldValue = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // An exception thrown synchronously goes to the completion as a failure instead of
            // propagating to the caller.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }

        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            actualCompletion.resumeWith(Result.success(result as T))
        }
    }

    /**
     * Call block undispatched in the scope and return its result,
     * or the suspension marker if it suspended.
     */
    fun <T, R> callUndispatchedResult(
        scope: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        val result = try {
            block.startCoroutineUninterceptedOrReturn(receiver, scope)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }

        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            // makeCompletingOnce can report that children are still running; the scope then
            // completes later and the caller must suspend. For example, if the block returns 42
            // and there are no children, the state unboxes to 42.
            val state = scope.makeCompletingOnce(result)
            if (state === COMPLETING_WAITING_CHILDREN) {
                COROUTINE_SUSPENDED
            } else {
                if (state is CompletedExceptionally) {
                    throw state.cause
                }
                state.unboxState()
            }
        }
    }

    /**
     * Call block undispatched in the scope and return its result; a timeout
     * of this very scope does not rethrow its own cancellation.
     */
    fun <T, R> callUndispatchedWithCancellation(
        scope: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        val result = try {
            block.startCoroutineUninterceptedOrReturn(receiver, scope)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }

        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            val state = scope.makeCompletingOnce(result)
            if (state === COMPLETING_WAITING_CHILDREN) {
                COROUTINE_SUSPENDED
            } else {
                when (state) {
                    is CompletedExceptionally -> {
                        val cause = state.cause
                        // Only a timeout raised by this very scope is swallowed. The block's own
                        // result is returned, or its own exception is rethrown if it failed; any
                        // other cancellation or failure is thrown.
                        if (cause is TimeoutCancellationException && cause.coroutine === scope) {
                            if (result is CompletedExceptionally) {
                                throw result.cause
                            }
                            result
                        } else {
                            throw cause
                        }
                    }
                    else -> state.unboxState()
                }
            }
        }
    }
}
