/*
 * Resumes a coroutine waiting for a ConversationsPage, with the page when one is delivered or else
 * with the exception, unwrapped.
 */
package com.solvidor.chat

import com.solvidor.clientcore.core.api.models.ConversationsPage
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class GetConversationsContinuationAdapter(
    private val continuation: Continuation<ConversationsPage>
): (Exception?, ConversationsPage?) -> Unit {
    override fun invoke(e: Exception?, page: ConversationsPage?) {
        when {
            // The page is tested first, so it wins over a simultaneous error; when page and error
            // are both null, nothing resumes.
            page != null -> continuation.resume(page)
            e != null -> continuation.resumeWithException(e)
        }
    }
}
