// Stand-in for the maker's clientcore library (see README, "Stand-ins"): the events of a conversation,
// one class per kind that the server makes.
package com.solvidor.clientcore.core.api.models

/** What every event carries: its id in the conversation, the sender's user name and its ISO-8601 time. */
data class EventHeader(val id: Int, val conversationId: String, val from: String, val timestamp: String)

sealed class ConversationEvent(val type: String, header: EventHeader) {
    val id = header.id
    val conversationId = header.conversationId
    val from = header.from
    val timestamp = header.timestamp
}

class MemberInvitedEvent(header: EventHeader, val memberId: String, val username: String) :
    ConversationEvent("member:invited", header)

class MemberJoinedEvent(header: EventHeader, val memberId: String, val username: String) :
    ConversationEvent("member:joined", header)

class MemberLeftEvent(header: EventHeader, val memberId: String, val username: String) :
    ConversationEvent("member:left", header)

class MessageTextEvent(header: EventHeader, val text: String) : ConversationEvent("message:text", header)

class MessageCustomEvent(header: EventHeader, val customData: String) : ConversationEvent("message:custom", header)

class MessageImageEvent(header: EventHeader, val imageUrl: String) : ConversationEvent("message:image", header)

class MessageVideoEvent(header: EventHeader, val videoUrl: String) : ConversationEvent("message:video", header)

class MessageVCardEvent(header: EventHeader, val vCardUrl: String) : ConversationEvent("message:vcard", header)

class MessageFileEvent(header: EventHeader, val fileUrl: String) : ConversationEvent("message:file", header)

class MessageAudioEvent(header: EventHeader, val audioUrl: String) : ConversationEvent("message:audio", header)

class MessageLocationEvent(header: EventHeader, val location: Location) : ConversationEvent("message:location", header) {
    data class Location(val latitude: Double, val longitude: Double)
}

class MessageTemplateEvent(header: EventHeader, val template: TemplateObject, val whatsapp: WhatsappObject) :
    ConversationEvent("message:template", header) {
    data class TemplateObject(val name: String, val parameters: List<String>)
    data class WhatsappObject(val policy: String, val locale: String)
}

/** Marks message [seenEventId] as seen by the sender. */
class MessageSeenEvent(header: EventHeader, val seenEventId: Int) : ConversationEvent("message:seen", header)

/** An app-defined event, of type `custom:<eventType>`. */
class CustomConversationEvent(header: EventHeader, val eventType: String, val customData: String) :
    ConversationEvent("custom:$eventType", header)

/** Delivered to the members at once and never stored, so its id is 0. */
class EphemeralConversationEvent(header: EventHeader, val customData: String) : ConversationEvent("ephemeral", header)
