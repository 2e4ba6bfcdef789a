// Stand-in for the maker's clientcore library (see README, "Stand-ins"): the core's chat interface and
// the listeners that the Android layer hands to the core.
package com.solvidor.clientcore.core.api

import com.solvidor.clientcore.core.api.models.ConversationEvent
import com.solvidor.clientcore.core.api.models.EventsPage
import com.solvidor.clientcore.core.api.models.GetConversationEventsParameters
import com.solvidor.clientcore.core.api.models.MessageLocationEvent
import com.solvidor.clientcore.core.api.models.MessageTemplateEvent

interface ChatAPI {
    fun getConversationEvents(
        cid: String,
        parameters: GetConversationEventsParameters?,
        callback: (Exception?, EventsPage?) -> Unit,
    )

    /** Sends one message; the caller names exactly one payload, and the callback gets its timestamp. */
    fun sendMessageEvent(
        cid: String,
        text: String? = null,
        customData: String? = null,
        imageUrl: String? = null,
        videoUrl: String? = null,
        vCardUrl: String? = null,
        fileUrl: String? = null,
        audioUrl: String? = null,
        location: MessageLocationEvent.Location? = null,
        template: Pair<MessageTemplateEvent.TemplateObject, MessageTemplateEvent.WhatsappObject>? = null,
        callback: (Exception?, String?) -> Unit,
    )
}

/** Receives each new event of the conversations that the signed-in user has joined. */
interface ChatClientListener {
    fun onConversationEvent(event: ConversationEvent)
}

/** Why the server ended a session. */
enum class SessionErrorReason { TOKEN_EXPIRED }

/** Receives the state of the client's session and of its connection to the server. */
interface SessionListener {
    fun onReconnecting()
    fun onReconnection()
    fun onSessionError(reason: SessionErrorReason)
}
