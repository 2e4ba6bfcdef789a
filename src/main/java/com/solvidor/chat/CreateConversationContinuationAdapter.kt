/*
 * Resumes a suspended coroutine from a two-argument callback, with the cid on success or with the
 * exception exactly as received.
 */
package com.solvidor.chat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class CreateConversationContinuationAdapter(
    private val continuation: Continuation<String>
): (Exception?, String?) -> Unit {
    override fun invoke(e: Exception?, cid: String?) {
        when {
            // cid is checked first, so it wins over an error passed with it; when both are null,
            // nothing is resumed.
            cid != null -> continuation.resume(cid)
            e != null -> continuation.resumeWithException(e)
        }
    }
}
