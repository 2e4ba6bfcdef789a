/*
 * Bridges an (error, timestamp) callback to a suspended coroutine, resuming it with the timestamp
 * string or failing it with the error.
 */
package com.solvidor.chat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class VCardEventContinuationCallback(
    private val continuation: Continuation<String>
) : (Exception?, String?) -> Unit {

    override fun invoke(error: Exception?, timestamp: String?) {
        // The timestamp wins, so an error passed with it is dropped.
        if (timestamp != null) {
            continuation.resume(timestamp)
        } else if (error != null) {
            continuation.resumeWithException(error)
        }
    }
}
