/*
 * Resumes a coroutine waiting for a MembersPage, with the page when present or else with the
 * exception as received.
 */
package com.solvidor.chat

import com.solvidor.clientcore.core.api.models.MembersPage
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class GetConversationMembersContinuationAdapter(
    private val continuation: Continuation<MembersPage>
): (Exception?, MembersPage?) -> Unit {
    override fun invoke(e: Exception?, page: MembersPage?) {
        when {
            // A non-null page resumes normally even if an error also arrived; when both are null,
            // the continuation stays suspended.
            page != null -> continuation.resume(page)
            e != null -> continuation.resumeWithException(e)
        }
    }
}
