package app.coroutines

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

/**
 * Utility object for starting coroutines cancellably.
 */
@OptIn(InternalCoroutinesApi::class)
object CancellableStarter {

    /**
     * Start the continuation cancellably (intercepted).
     */
    fun startCancellable(continuation: Continuation<Unit>, completion: Continuation<*>) {
        // Any failure while intercepting or dispatching goes to completion before it is rethrown,
        // so the waiting coroutine fails and the caller still sees the exception.
        try {
            val intercepted = continuation.intercepted()
            intercepted.resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    /**
     * Start the block cancellably with receiver and cancellation handler.
     */
    fun <R, T> startCancellableWithHandler(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
        onCancellation: ((Throwable) -> Unit)? = null
    ) {
        try {
            val unintercepted = block.createCoroutineUnintercepted(receiver, completion)
            val intercepted = unintercepted.intercepted()
            // onCancellation is handed to the cancellable resume; when it is null, no extra action
            // runs on cancellation.
            intercepted.resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    /**
     * Helper to handle exceptions during coroutine start: resumes the
     * completion with the failure and rethrows it.
     */
    private fun resumeWithException(continuation: Continuation<*>, e: Throwable) {
        // Completion is resumed first so it is never left waiting; the rethrow then stops the
        // caller.
        continuation.resumeWith(Result.failure(e))
        throw e
    }
}
