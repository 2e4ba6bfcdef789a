/*
 * Resumes a waiting coroutine from an error-only callback: with null when no exception arrives,
 * otherwise by throwing the received exception unchanged.
 */
package com.solvidor.chat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class DeleteEventContinuationAdapter(
    private val continuation: Continuation<Unit?>
): (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        when (e) {
            null -> continuation.resume(null)
            else -> continuation.resumeWithException(e)
        }
    }
}
