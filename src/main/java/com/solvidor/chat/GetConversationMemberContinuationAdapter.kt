/*
 * Resumes a coroutine waiting for a Member, with the member if present or else with the error,
 * thrown unchanged at the suspension point.
 */
package com.solvidor.chat

import com.solvidor.clientcore.core.api.models.Member
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class GetConversationMemberContinuationAdapter(
    private val continuation: Continuation<Member>
): (Exception?, Member?) -> Unit {
    override fun invoke(error: Exception?, member: Member?) {
        when {
            // The member is checked before the error, so a non-null member wins; when both are
            // null, neither branch runs.
            member != null -> continuation.resume(member)
            error != null -> continuation.resumeWithException(error)
        }
    }
}
