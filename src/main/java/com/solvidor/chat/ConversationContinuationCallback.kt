/*
 * Bridges an (error, conversation) callback to a suspended coroutine, resuming it once with the
 * conversation or failing it with an exception.
 */
package com.solvidor.chat

import com.solvidor.clientcore.core.api.models.Conversation

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class ConversationContinuationCallback(
    private val continuation: Continuation<Conversation>
) : (Exception?, Conversation?) -> Unit {

    override fun invoke(error: Exception?, conversation: Conversation?) {
        // The conversation takes precedence, so any error passed alongside it is ignored.
        if (conversation != null) {
            continuation.resume(conversation)
        } else if (error != null) {
            continuation.resumeWithException(error)
        } else {
            // Neither argument is set, so the coroutine is failed with InternalError.
            continuation.resumeWithException(InternalError())
        }
    }
}
