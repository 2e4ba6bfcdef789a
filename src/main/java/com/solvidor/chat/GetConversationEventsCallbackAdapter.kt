package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError
import com.solvidor.clientcore.core.api.models.EventsPage

internal class GetConversationEventsCallbackAdapter(
    private val callback: (error: Exception?, eventsPage: EventsPage?) -> Unit
): (Exception?, EventsPage?) -> Unit {
    override fun invoke(e: Exception?, page: EventsPage?) {
        // SolvidorError is wrapped as VGError; the page is forwarded as received, even alongside an
        // error.
        val err = when (e) {
            is SolvidorError -> VGError(e)
            else -> e
        }
        callback.invoke(err, page)
    }
}
