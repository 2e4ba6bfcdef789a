/*
 * Declares the chat operations a client can ask for: creating, deleting, joining, leaving, listing
 * and updating conversations, reading members and events, and sending messages and other events
 * into a conversation. Apart from the push parser, every operation appears twice: a callback form
 * that hands the callback an Exception? plus an optional result, and a suspend form that returns
 * that result directly. The older overloads that take loose paging and filter arguments are
 * deprecated at warning level. Their ReplaceWith expressions show how each argument moves into the
 * matching parameter object.
 */
package com.solvidor.chat

import com.solvidor.clientcore.core.api.models.Conversation
import com.solvidor.clientcore.core.api.models.ConversationEvent
import com.solvidor.clientcore.core.api.models.ConversationsPage
import com.solvidor.clientcore.core.api.models.CreateConversationParameters
import com.solvidor.clientcore.core.api.models.EventsPage
import com.solvidor.clientcore.core.api.models.GetConversationEventsParameters
import com.solvidor.clientcore.core.api.models.GetConversationMembersParameters
import com.solvidor.clientcore.core.api.models.GetConversationsParameters
import com.solvidor.clientcore.core.api.models.Member
import com.solvidor.clientcore.core.api.models.MembersPage
import com.solvidor.clientcore.core.api.models.MessageLocationEvent
import com.solvidor.clientcore.core.api.models.MessageTemplateEvent
import com.solvidor.clientcore.core.api.models.OrderBy
import com.solvidor.clientcore.core.api.models.PresentingOrder
import com.solvidor.clientcore.core.api.models.UpdateConversationParameters
import java.net.URL

/**
 * Only signatures are declared here, so the network calls and threading are up to the implementing
 * class.
 */
interface VGChatAPI {
    /**
     * WARNING level keeps existing callers compiling. The IDE replacement wraps name and
     * displayName, in that order, into CreateConversationParameters and adds the import named by
     * the second string.
     */
    @Deprecated(
        message = "Use createConversation(parameters, callback) instead.",
        replaceWith = ReplaceWith("createConversation(CreateConversationParameters(name, displayName), callback)", "com.solvidor.clientcore.core.api.models.CreateConversationParameters"),
        level = DeprecationLevel.WARNING
    )
    /**
     * The callback receives the Exception? first and the String? result second, so callers must
     * check both before using either.
     */
    fun createConversation(name: String? = null, displayName: String? = null, callback: (Exception?, String?) -> Unit)

    @Deprecated(
        message = "Use createConversation(parameters) instead.",
        replaceWith = ReplaceWith("createConversation(CreateConversationParameters(name, displayName))", "com.solvidor.clientcore.core.api.models.CreateConversationParameters"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Same arguments as the callback overload above, but the String? result is returned from the
     * suspend call instead of being passed to a callback.
     */
    suspend fun createConversation(name: String? = null, displayName: String? = null): String?

    @Deprecated(
        message = "Use getConversations(parameters, callback) instead.",
        replaceWith = ReplaceWith("getConversations(GetConversationsParameters(order, pageSize, cursor, includeCustomData, orderBy), callback)", "com.solvidor.clientcore.core.api.models.GetConversationsParameters"),
        level = DeprecationLevel.WARNING
    )
    /**
     * The replacement moves all five arguments positionally into GetConversationsParameters as
     * order, pageSize, cursor, includeCustomData, orderBy. Swapping that order in the ReplaceWith
     * text would silently rebind values.
     */
    fun getConversations(
        order: PresentingOrder? = null,
        pageSize: Int? = null,
        cursor: String? = null,
        includeCustomData: Boolean = false,
        orderBy: OrderBy? = null,
        callback: (Exception?, ConversationsPage?) -> Unit
    )

    /**
     * Both getConversations overloads carry the same five-argument mapping. Only the trailing
     * callback differs between them.
     */
    @Deprecated(
        message = "Use getConversations(parameters) instead.",
        replaceWith = ReplaceWith("getConversations(GetConversationsParameters(order, pageSize, cursor, includeCustomData, orderBy))", "com.solvidor.clientcore.core.api.models.GetConversationsParameters"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Returns the ConversationsPage? that the callback variant would deliver as its second
     * argument.
     */
    suspend fun getConversations(
        order: PresentingOrder? = null,
        pageSize: Int? = null,
        cursor: String? = null,
        includeCustomData: Boolean = false,
        orderBy: OrderBy? = null
    ): ConversationsPage?

    @Deprecated(
        message = "Use getConversationMembers(cid, parameters, callback) instead.",
        replaceWith = ReplaceWith("getConversationMembers(cid, GetConversationMembersParameters(order, pageSize, cursor), callback)", "com.solvidor.clientcore.core.api.models.GetConversationMembersParameters"),
        level = DeprecationLevel.WARNING
    )
    /**
     * In the replacement, cid stays a separate leading argument. Only order, pageSize and cursor
     * are wrapped into GetConversationMembersParameters.
     */
    fun getConversationMembers(cid: String, order: PresentingOrder? = null, pageSize: Int? = null, cursor: String? = null, callback: (Exception?, MembersPage?) -> Unit)

    /**
     * Mirrors the callback overload's replacement without the callback argument.
     */
    @Deprecated(
        message = "Use getConversationMembers(cid, parameters) instead.",
        replaceWith = ReplaceWith("getConversationMembers(cid, GetConversationMembersParameters(order, pageSize, cursor))", "com.solvidor.clientcore.core.api.models.GetConversationMembersParameters"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Suspend counterpart returning the MembersPage? directly.
     */
    suspend fun getConversationMembers(cid: String, order: PresentingOrder? = null, pageSize: Int? = null, cursor: String? = null): MembersPage?

    @Deprecated(
        message = "Use getConversationEvents(cid, parameters, callback) instead.",
        replaceWith = ReplaceWith("getConversationEvents(cid, GetConversationEventsParameters(order, pageSize, cursor, eventFilter, includeDeletedEvents, startId), callback)", "com.solvidor.clientcore.core.api.models.GetConversationEventsParameters"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Six arguments map into GetConversationEventsParameters in the order order, pageSize, cursor,
     * eventFilter, includeDeletedEvents, startId. includeDeletedEvents defaults to false, while
     * the rest default to null.
     */
    fun getConversationEvents(
        cid: String,
        order: PresentingOrder? = null,
        pageSize: Int? = null,
        cursor: String? = null,
        eventFilter: Array<String>? = null,
        includeDeletedEvents: Boolean = false,
        startId: Int? = null,
        callback: (Exception?, EventsPage?) -> Unit
    )

    /**
     * Same mapping as above, for the suspend form.
     */
    @Deprecated(
        message = "Use getConversationEvents(cid, parameters) instead.",
        replaceWith = ReplaceWith("getConversationEvents(cid, GetConversationEventsParameters(order, pageSize, cursor, eventFilter, includeDeletedEvents, startId))", "com.solvidor.clientcore.core.api.models.GetConversationEventsParameters"),
        level = DeprecationLevel.WARNING
    )
    /**
     * Suspend counterpart returning the EventsPage? directly.
     */
    suspend fun getConversationEvents(
        cid: String,
        order: PresentingOrder? = null,
        pageSize: Int? = null,
        cursor: String? = null,
        eventFilter: Array<String>? = null,
        includeDeletedEvents: Boolean = false,
        startId: Int? = null
    ): EventsPage?

    fun createConversation(parameters: CreateConversationParameters? = null, callback: (Exception?, String?) -> Unit)

    /**
     * The parameter object is declared nullable with a null default, so callers may pass null
     * rather than building an empty CreateConversationParameters.
     */
    suspend fun createConversation(parameters: CreateConversationParameters? = null): String?

    fun deleteConversation(cid: String, callback: (Exception?) -> Unit)

    /**
     * No result is returned, so completing without an exception is the only success signal. The
     * callback form accordingly receives just an Exception?.
     */
    suspend fun deleteConversation(cid: String)

    /**
     * The target is identified by username, unlike the conversation, which is identified by cid.
     * The callback gets a String? result.
     */
    fun inviteToConversation(cid: String, username: String, callback: (Exception?, String?) -> Unit)

    /**
     * Suspend counterpart of the invite call.
     */
    suspend fun inviteToConversation(cid: String, username: String): String?

    fun joinConversation(cid: String, callback: (Exception?, String?) -> Unit)

    /**
     * Suspend counterpart of joinConversation, returning its String? result.
     */
    suspend fun joinConversation(cid: String): String?

    fun leaveConversation(cid: String, callback: (Exception?) -> Unit)

    /**
     * Like deleteConversation, leaving yields no value, only success or an exception.
     */
    suspend fun leaveConversation(cid: String)

    /**
     * Current form of conversation listing. All paging and ordering choices travel in one nullable
     * GetConversationsParameters.
     */
    fun getConversations(parameters: GetConversationsParameters? = null, callback: (Exception?, ConversationsPage?) -> Unit)

    /**
     * Suspend counterpart returning the page directly.
     */
    suspend fun getConversations(parameters: GetConversationsParameters? = null): ConversationsPage?

    fun getConversationMembers(cid: String, parameters: GetConversationMembersParameters? = null, callback: (Exception?, MembersPage?) -> Unit)

    /**
     * Paging options for members live in GetConversationMembersParameters, and cid selects the
     * conversation.
     */
    suspend fun getConversationMembers(cid: String, parameters: GetConversationMembersParameters? = null): MembersPage?

    fun getConversationEvents(cid: String, parameters: GetConversationEventsParameters? = null, callback: (Exception?, EventsPage?) -> Unit)

    /**
     * Paging, filtering, deleted-event and start-id options all live in
     * GetConversationEventsParameters.
     */
    suspend fun getConversationEvents(cid: String, parameters: GetConversationEventsParameters? = null): EventsPage?

    fun getConversationMember(cid: String, mid: String, callback: (Exception?, Member?) -> Unit)

    /**
     * Fetches one member, addressed by both the conversation's cid and the member's mid.
     */
    suspend fun getConversationMember(cid: String, mid: String): Member?

    fun sendMessageTextEvent(cid: String, text: String, callback: (Exception?, String?) -> Unit)

    /**
     * Sends plain text into conversation cid. The suspend form returns the String? result.
     */
    suspend fun sendMessageTextEvent(cid: String, text: String): String?

    fun sendMessageCustomEvent(cid: String, customData: String, callback: (Exception?, String?) -> Unit)

    /**
     * The customData payload is passed as an opaque String and not interpreted by this interface.
     */
    suspend fun sendMessageCustomEvent(cid: String, customData: String): String?

    fun sendMessageImageEvent(cid: String, imageUrl: URL, callback: (Exception?, String?) -> Unit)

    /**
     * The image, video, vCard, file and audio senders below share one shape: a cid plus a
     * java.net.URL pointing at the media.
     */
    suspend fun sendMessageImageEvent(cid: String, imageUrl: URL): String?

    fun sendMessageVideoEvent(cid: String, videoUrl: URL, callback: (Exception?, String?) -> Unit)

    /**
     * Video variant of the URL-based senders.
     */
    suspend fun sendMessageVideoEvent(cid: String, videoUrl: URL): String?

    fun sendMessageVCardEvent(cid: String, vCardUrl: URL, callback: (Exception?, String?) -> Unit)

    /**
     * vCard variant of the URL-based senders.
     */
    suspend fun sendMessageVCardEvent(cid: String, vCardUrl: URL): String?

    fun sendMessageFileEvent(cid: String, fileUrl: URL, callback: (Exception?, String?) -> Unit)

    /**
     * File variant of the URL-based senders.
     */
    suspend fun sendMessageFileEvent(cid: String, fileUrl: URL): String?

    fun sendMessageAudioEvent(cid: String, audioUrl: URL, callback: (Exception?, String?) -> Unit)

    /**
     * Audio variant of the URL-based senders.
     */
    suspend fun sendMessageAudioEvent(cid: String, audioUrl: URL): String?

    fun sendMessageLocationEvent(cid: String, location: MessageLocationEvent.Location, callback: (Exception?, String?) -> Unit)

    /**
     * The location is a MessageLocationEvent.Location value rather than a URL.
     */
    suspend fun sendMessageLocationEvent(cid: String, location: MessageLocationEvent.Location): String?

    fun sendMessageTemplateEvent(
        cid: String,
        template: MessageTemplateEvent.TemplateObject,
        whatsapp: MessageTemplateEvent.WhatsappObject,
        callback: (Exception?, String?) -> Unit
    )

    /**
     * Both the template object and the whatsapp object are required, non-null arguments.
     */
    suspend fun sendMessageTemplateEvent(
        cid: String,
        template: MessageTemplateEvent.TemplateObject,
        whatsapp: MessageTemplateEvent.WhatsappObject
    ): String?

    fun sendEphemeralEvent(cid: String, customData: String, callback: (Exception?, String?) -> Unit)

    /**
     * Suspend form of the ephemeral sender, taking the same cid and customData string as the
     * callback form.
     */
    suspend fun sendEphemeralEvent(cid: String, customData: String): String?

    fun sendCustomEvent(cid: String, eventType: String, customData: String, callback: (Exception?, String?) -> Unit)

    /**
     * The caller chooses the event type string as well as the payload.
     */
    suspend fun sendCustomEvent(cid: String, eventType: String, customData: String): String?

    fun deleteEvent(id: Int, conversationId: String, callback: (Exception?) -> Unit)

    /**
     * The argument order here is the event's Int id first and conversationId second, the reverse
     * of most methods, which put the conversation first.
     */
    suspend fun deleteEvent(id: Int, conversationId: String)

    /**
     * Uses the same Int id then conversationId order as deleteEvent. Unlike deleteEvent, it yields
     * a String? result.
     */
    fun sendMessageSeenEvent(id: Int, conversationId: String, callback: (Exception?, String?) -> Unit)

    /**
     * Suspend counterpart of the seen-event sender.
     */
    suspend fun sendMessageSeenEvent(id: Int, conversationId: String): String?

    fun parsePushConversationEvent(data: String): ConversationEvent?

    fun updateConversation(conversationId: String, parameters: UpdateConversationParameters, callback: (Exception?, Conversation?) -> Unit)

    /**
     * Unlike the send methods, this returns a Conversation? object rather than a String?.
     */
    suspend fun updateConversation(conversationId: String, parameters: UpdateConversationParameters): Conversation?
}
