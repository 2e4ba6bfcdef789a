package com.solvidor.chat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * A continuation resumer that is used to resume the coroutine.
 * If a timestamp is received, it will be resumed with the timestamp of the file event.
 * Else, if an exception occurs, it will be resumed with a failure result.
 *
 * @property continuation The original continuation inherited from the calling method.
 */
internal class SendMessageFileEventResumer(
    private val continuation: Continuation<String>
) : (Exception?, String?) -> Unit {

    /**
     * A function that is invoked when the operation completes.
     *
     * @param error The Exception if the operation failed.
     * @param timestamp The timestamp of the file event.
     */
    override fun invoke(error: Exception?, timestamp: String?) {
        // A timestamp takes precedence even if an error is also given; resume returns Unit, so the
        // error branch never runs after it and the continuation resumes once.
        timestamp?.let { continuation.resume(it) }
            ?: error?.let { continuation.resumeWithException(it) }
    }
}
