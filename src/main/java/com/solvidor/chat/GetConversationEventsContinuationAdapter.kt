/*
 * Resumes a coroutine waiting for an EventsPage, with the page if one arrived or else with the
 * exception, rethrown as received.
 */
package com.solvidor.chat

import com.solvidor.clientcore.core.api.models.EventsPage
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class GetConversationEventsContinuationAdapter(
    private val continuation: Continuation<EventsPage>
): (Exception?, EventsPage?) -> Unit {
    override fun invoke(e: Exception?, page: EventsPage?) {
        when {
            // A page takes priority over an error passed alongside it; if both are null, the
            // coroutine is not resumed.
            page != null -> continuation.resume(page)
            e != null -> continuation.resumeWithException(e)
        }
    }
}
