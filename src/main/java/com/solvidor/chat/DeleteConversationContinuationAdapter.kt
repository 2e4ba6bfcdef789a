/*
 * Turns an error-only callback into a coroutine result: null resumes with null, and any exception
 * is rethrown at the suspension point without wrapping.
 */
package com.solvidor.chat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class DeleteConversationContinuationAdapter(
    private val continuation: Continuation<Unit?>
): (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        when (e) {
            null -> continuation.resume(null)
            else -> continuation.resumeWithException(e)
        }
    }
}
