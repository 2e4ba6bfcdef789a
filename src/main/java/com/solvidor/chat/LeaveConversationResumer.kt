package com.solvidor.chat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A continuation resumer that is used to resume the coroutine.
 * If an exception occurs, it will be resumed with a failure result.
 * Else, it will be resumed with a null result.
 *
 * @property continuation The original continuation inherited from the calling method.
 */
internal class LeaveConversationResumer(
    private val continuation: Continuation<Unit?>
) : (Exception?) -> Unit {

    /**
     * A function that is invoked when the operation completes.
     *
     * @param e The Exception if the operation failed.
     */
    override fun invoke(e: Exception?) {
        // An exception is rethrown at the suspension point; resumeWithException returns Unit, so
        // the null resume runs only when no exception was given.
        e?.let { continuation.resumeWithException(it) }
            ?: continuation.resume(null)
    }
}
