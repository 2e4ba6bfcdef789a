/*
 * Resumes a coroutine waiting on the join callback, with the mid when present or else with the
 * exception, unwrapped.
 */
package com.solvidor.chat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class JoinConversationContinuationAdapter(
    private val continuation: Continuation<String>
): (Exception?, String?) -> Unit {
    override fun invoke(e: Exception?, mid: String?) {
        when {
            // A non-null mid takes priority over any error; when both are null, the continuation
            // is not resumed.
            mid != null -> continuation.resume(mid)
            e != null -> continuation.resumeWithException(e)
        }
    }
}
