/*
 * Exposes the CoreClient chat operations through the VGChatAPI interface, offering each one as a
 * callback method and as a suspend function. A callback method submits one task to the shared
 * executor and returns before core runs. The task calls the matching core method, usually after
 * wrapping the caller's callback with a helper named after the operation. Each suspend form wraps
 * its callback twin in suspendCoroutine and passes a callback built from the continuation, so both
 * forms go through the same executor path. Deprecated overloads pack loose arguments into the
 * parameters objects and forward to the newer overloads, while parsePushConversationEvent runs
 * directly on the calling thread.
 */
package com.solvidor.chat

import com.solvidor.android_core.InternalSolvidorAPI
import com.solvidor.android_core.extractJsonFromPushData
import com.solvidor.clientcore.core.CoreClient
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
import java.util.concurrent.ExecutorService
import kotlin.coroutines.suspendCoroutine

/**
 * Class implementing the [VGChatAPI].
 *
 * @param core The [CoreClient] instance to use for the operations.
 * @param executor The [ExecutorService] to use for the operations.
 */
@InternalSolvidorAPI
class VGChatAPIImpl(
    private val core: CoreClient,
    private val executor: ExecutorService,
): VGChatAPI {
    /**
     * submit returns at once and the Future is not kept, so the caller learns the outcome only
     * through the callback. If the executor has been shut down, submit throws
     * RejectedExecutionException on the caller's thread and the callback is never invoked. The
     * thread that finally runs the callback is chosen by core and createConversationCallback, not
     * by the caller.
     */
    override fun createConversation(
        parameters: CreateConversationParameters?,
        callback: (Exception?, String?) -> Unit,
    ) { executor.submit { core.createConversation(parameters, createConversationCallback(callback)) } }

    /**
     * suspendCoroutine suspends the caller until the continuation is resumed. The only handle to
     * it that is passed on is the callback from it.resumeCreateConversation, so the returned
     * String, or any thrown exception, comes from what that callback does. Resuming a continuation
     * twice throws IllegalStateException.
     */
    override suspend fun createConversation(parameters: CreateConversationParameters?): String =
        suspendCoroutine { createConversation(parameters, it.resumeCreateConversation()) }

    /**
     * name and displayName are placed by position into CreateConversationParameters. Even when
     * both are null, the newer overload therefore receives a non-null parameters object, unlike a
     * direct call to that overload with null.
     */
    @Deprecated(
        message = "Use createConversation(parameters, callback) instead.",
        ReplaceWith(
            "createConversation(CreateConversationParameters(name, displayName), callback)",
            "com.solvidor.clientcore.core.api.models.CreateConversationParameters",
        ),
    )
    override fun createConversation(
        name: String?,
        displayName: String?,
        callback: (Exception?, String?) -> Unit,
    ) { createConversation(CreateConversationParameters(name, displayName), callback) }

    /**
     * This overload has no suspendCoroutine of its own. It suspends inside the parameters overload
     * it delegates to.
     */
    @Deprecated(
        message = "Use createConversation(parameters) instead.",
        ReplaceWith(
            "createConversation(CreateConversationParameters(name, displayName))",
            "com.solvidor.clientcore.core.api.models.CreateConversationParameters",
        ),
    )
    override suspend fun createConversation(name: String?, displayName: String?): String =
        createConversation(CreateConversationParameters(name, displayName))

    /**
     * The callback takes only an Exception? and no result value.
     */
    override fun deleteConversation(cid: String, callback: (Exception?) -> Unit) {
        executor.submit { core.deleteConversation(cid, deleteConversationCallback(callback)) }
    }

    /**
     * The return type is not declared. It is inferred from the continuation type that
     * resumeDeleteConversation expects.
     */
    override suspend fun deleteConversation(cid: String) = suspendCoroutine {
        deleteConversation(cid, it.resumeDeleteConversation())
    }

    /**
     * cid and username are passed to core unchanged. Nothing is checked here, so an empty username
     * reaches core as is.
     */
    override fun inviteToConversation(
        cid: String,
        username: String,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit { core.inviteToConversation(cid, username, inviteToConversationCallback(callback)) }
    }

    /**
     * This reuses the callback overload, so the invite still runs on the executor while the
     * coroutine is suspended.
     */
    override suspend fun inviteToConversation(cid: String, username: String): String =
        suspendCoroutine { inviteToConversation(cid, username, it.resumeInviteToConversation()) }

    /**
     * Unlike leaveConversation, this callback also carries a String? result.
     */
    override fun joinConversation(cid: String, callback: (Exception?, String?) -> Unit) {
        executor.submit { core.joinConversation(cid, joinConversationCallback(callback)) }
    }

    override suspend fun joinConversation(cid: String): String =
        suspendCoroutine { joinConversation(cid, it.resumeJoinConversation()) }

    /**
     * The callback carries only an Exception?, the same shape as deleteConversation.
     */
    override fun leaveConversation(cid: String, callback: (Exception?) -> Unit) {
        executor.submit { core.leaveConversation(cid, leaveConversationCallback(callback)) }
    }

    /**
     * The return type is inferred from resumeLeaveConversation, as with deleteConversation.
     */
    override suspend fun leaveConversation(cid: String) = suspendCoroutine {
        leaveConversation(cid, it.resumeLeaveConversation())
    }

    /**
     * A null parameters value is forwarded as null. This layer supplies no default paging
     * settings.
     */
    override fun getConversations(
        parameters: GetConversationsParameters?,
        callback: (Exception?, ConversationsPage?) -> Unit,
    ) {
        executor.submit { core.getConversations(parameters, getConversationsCallback(callback)) }
    }

    /**
     * The result type is non-null here, whereas the callback form receives ConversationsPage?, so
     * the resumed value must be an actual page.
     */
    override suspend fun getConversations(parameters: GetConversationsParameters?): ConversationsPage =
        suspendCoroutine { getConversations(parameters, it.resumeGetConversations()) }

    @Deprecated(
        message = "Use getConversations(parameters, callback) instead.",
        ReplaceWith(
            "getConversations(GetConversationsParameters(order, pageSize, cursor, includeCustomData, orderBy), callback)",
            "com.solvidor.clientcore.core.api.models.GetConversationsParameters",
        ),
    )
    /**
     * includeCustomData is a plain Boolean, so it is always set, while order, pageSize, cursor and
     * orderBy may each be null.
     */
    override fun getConversations(
        order: PresentingOrder?,
        pageSize: Int?,
        cursor: String?,
        includeCustomData: Boolean,
        orderBy: OrderBy?,
        callback: (Exception?, ConversationsPage?) -> Unit,
    ) {
        // The arguments go into the GetConversationsParameters constructor by position, so their
        // order must match its declaration.
        getConversations(GetConversationsParameters(order, pageSize, cursor, includeCustomData, orderBy), callback)
    }

    @Deprecated(
        message = "Use getConversations(parameters) instead.",
        ReplaceWith(
            "getConversations(GetConversationsParameters(order, pageSize, cursor, includeCustomData, orderBy))",
            "com.solvidor.clientcore.core.api.models.GetConversationsParameters",
        ),
    )
    /**
     * This overload delegates to the suspend parameters overload and does not suspend by itself.
     */
    override suspend fun getConversations(
        order: PresentingOrder?,
        pageSize: Int?,
        cursor: String?,
        includeCustomData: Boolean,
        orderBy: OrderBy?,
    ): ConversationsPage = getConversations(
        GetConversationsParameters(order, pageSize, cursor, includeCustomData, orderBy),
    )

    /**
     * Only parameters may be null. cid is required and is forwarded unchanged.
     */
    override fun getConversationMembers(
        cid: String,
        parameters: GetConversationMembersParameters?,
        callback: (Exception?, MembersPage?) -> Unit,
    ) {
        executor.submit { core.getConversationMembers(cid, parameters, getConversationMembersCallback(callback)) }
    }

    /**
     * The result type is non-null MembersPage, while the callback form allows null.
     */
    override suspend fun getConversationMembers(
        cid: String,
        parameters: GetConversationMembersParameters?,
    ): MembersPage = suspendCoroutine { getConversationMembers(cid, parameters, it.resumeGetConversationMembers()) }

    @Deprecated(
        message = "Use getConversationMembers(cid, parameters, callback) instead.",
        ReplaceWith(
            "getConversationMembers(cid, GetConversationMembersParameters(order, pageSize, cursor), callback)",
            "com.solvidor.clientcore.core.api.models.GetConversationMembersParameters",
        ),
    )
    /**
     * order, pageSize and cursor have three different types, so passing them to
     * GetConversationMembersParameters in the wrong order would not compile.
     */
    override fun getConversationMembers(
        cid: String,
        order: PresentingOrder?,
        pageSize: Int?,
        cursor: String?,
        callback: (Exception?, MembersPage?) -> Unit,
    ) {
        getConversationMembers(cid, GetConversationMembersParameters(order, pageSize, cursor), callback)
    }

    @Deprecated(
        message = "Use getConversationMembers(cid, parameters) instead.",
        ReplaceWith(
            "getConversationMembers(cid, GetConversationMembersParameters(order, pageSize, cursor))",
            "com.solvidor.clientcore.core.api.models.GetConversationMembersParameters",
        ),
    )
    /**
     * The conversion matches the callback overload above. It then suspends through the newer
     * suspend overload.
     */
    override suspend fun getConversationMembers(
        cid: String,
        order: PresentingOrder?,
        pageSize: Int?,
        cursor: String?,
    ): MembersPage = getConversationMembers(cid, GetConversationMembersParameters(order, pageSize, cursor))

    override fun getConversationEvents(
        cid: String,
        parameters: GetConversationEventsParameters?,
        callback: (Exception?, EventsPage?) -> Unit,
    ) {
        // Only the callback is passed to core by name; cid and parameters go by position.
        executor.submit {
            core.getConversationEvents(
                cid, parameters, callback = getConversationEventsCallback(callback)
            )
        }
    }

    /**
     * The result type is non-null EventsPage, whereas the callback form receives EventsPage?.
     */
    override suspend fun getConversationEvents(
        cid: String,
        parameters: GetConversationEventsParameters?,
    ): EventsPage = suspendCoroutine { getConversationEvents(cid, parameters, it.resumeGetConversationEvents()) }

    @Deprecated(
        message = "Use getConversationEvents(cid, parameters, callback) instead.",
        ReplaceWith(
            "getConversationEvents(cid, GetConversationEventsParameters(order, pageSize, cursor, eventFilter, includeDeletedEvents, startId), callback)",
            "com.solvidor.clientcore.core.api.models.GetConversationEventsParameters",
        ),
    )
    override fun getConversationEvents(
        cid: String,
        order: PresentingOrder?,
        pageSize: Int?,
        cursor: String?,
        eventFilter: Array<String>?,
        includeDeletedEvents: Boolean,
        startId: Int?,
        callback: (Exception?, EventsPage?) -> Unit,
    ) {
        // The arguments are passed by position, so their order must match the
        // GetConversationEventsParameters constructor. pageSize and startId are both Int?, so
        // swapping them would still compile but would send the wrong values. toList turns the Array
        // into a List with the same elements in the same order, for example arrayOf("a", "b")
        // becomes listOf("a", "b"). A null array stays null.
        getConversationEvents(
            cid,
            GetConversationEventsParameters(
                order, pageSize, cursor, eventFilter?.toList(), includeDeletedEvents, startId,
            ),
            callback,
        )
    }

    @Deprecated(
        message = "Use getConversationEvents(cid, parameters) instead.",
        ReplaceWith(
            "getConversationEvents(cid, GetConversationEventsParameters(order, pageSize, cursor, eventFilter, includeDeletedEvents, startId))",
            "com.solvidor.clientcore.core.api.models.GetConversationEventsParameters",
        ),
    )
    /**
     * This builds GetConversationEventsParameters the same way as the callback overload, including
     * eventFilter?.toList(). It then suspends through the suspend parameters overload.
     */
    override suspend fun getConversationEvents(
        cid: String,
        order: PresentingOrder?,
        pageSize: Int?,
        cursor: String?,
        eventFilter: Array<String>?,
        includeDeletedEvents: Boolean,
        startId: Int?,
    ): EventsPage = getConversationEvents(
        cid,
        GetConversationEventsParameters(
            order, pageSize, cursor, eventFilter?.toList(), includeDeletedEvents, startId,
        ),
    )

    /**
     * Text, custom, image, video, vCard, file, audio, location and template messages all go
     * through core.sendMessageEvent. Each sender names only its own content argument, so core's
     * other content parameters keep their declared defaults.
     */
    override fun sendMessageTextEvent(
        cid: String,
        text: String,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(cid, text = text, callback = sendMessageTextEventCallback(callback))
        }
    }

    /**
     * The result type is non-null String, while the callback receives String?.
     */
    override suspend fun sendMessageTextEvent(cid: String, text: String): String =
        suspendCoroutine { sendMessageTextEvent(cid, text, it.resumeSendMessageTextEvent()) }

    /**
     * mid is forwarded unchanged alongside cid. It selects one member, whereas
     * getConversationMembers fetches a page.
     */
    override fun getConversationMember(
        cid: String,
        mid: String,
        callback: (Exception?, Member?) -> Unit,
    ) {
        executor.submit { core.getConversationMember(cid, mid, getConversationMemberCallback(callback)) }
    }

    override suspend fun getConversationMember(cid: String, mid: String): Member =
        suspendCoroutine { getConversationMember(cid, mid, it.resumeGetConversationMember()) }

    /**
     * customData is sent as an opaque string through the same core call as text messages. Only the
     * argument name differs.
     */
    override fun sendMessageCustomEvent(
        cid: String,
        customData: String,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(
                cid, customData = customData, callback = sendMessageCustomEventCallback(callback)
            )
        }
    }

    override suspend fun sendMessageCustomEvent(cid: String, customData: String): String =
        suspendCoroutine { sendMessageCustomEvent(cid, customData, it.resumeSendMessageCustomEvent()) }

    /**
     * core takes the URL as a String, so imageUrl.toString() produces its external form before the
     * task is submitted. No other check or encoding is applied here.
     */
    override fun sendMessageImageEvent(
        cid: String,
        imageUrl: URL,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(
                cid, imageUrl = imageUrl.toString(), callback = sendMessageImageEventCallback(callback)
            )
        }
    }

    override suspend fun sendMessageImageEvent(cid: String, imageUrl: URL): String =
        suspendCoroutine { sendMessageImageEvent(cid, imageUrl, it.resumeSendMessageImageEvent()) }

    /**
     * This follows the image sender's pattern, with videoUrl converted by toString.
     */
    override fun sendMessageVideoEvent(
        cid: String,
        videoUrl: URL,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(
                cid, videoUrl = videoUrl.toString(), callback = sendMessageVideoEventCallback(callback)
            )
        }
    }

    override suspend fun sendMessageVideoEvent(cid: String, videoUrl: URL): String =
        suspendCoroutine { sendMessageVideoEvent(cid, videoUrl, it.resumeSendMessageVideoEvent()) }

    /**
     * vCardUrl is converted by toString, the same way as the other URL senders.
     */
    override fun sendMessageVCardEvent(
        cid: String,
        vCardUrl: URL,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(
                cid, vCardUrl = vCardUrl.toString(), callback = sendMessageVCardEventCallback(callback)
            )
        }
    }

    override suspend fun sendMessageVCardEvent(cid: String, vCardUrl: URL): String =
        suspendCoroutine { sendMessageVCardEvent(cid, vCardUrl, it.resumeSendMessageVCardEvent()) }

    /**
     * fileUrl is converted by toString, the same way as the other URL senders.
     */
    override fun sendMessageFileEvent(
        cid: String,
        fileUrl: URL,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(
                cid, fileUrl = fileUrl.toString(), callback = sendMessageFileEventCallback(callback)
            )
        }
    }

    override suspend fun sendMessageFileEvent(cid: String, fileUrl: URL): String =
        suspendCoroutine { sendMessageFileEvent(cid, fileUrl, it.resumeSendMessageFileEvent()) }

    /**
     * audioUrl is converted by toString, the same way as the other URL senders.
     */
    override fun sendMessageAudioEvent(
        cid: String,
        audioUrl: URL,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(
                cid, audioUrl = audioUrl.toString(), callback = sendMessageAudioEventCallback(callback)
            )
        }
    }

    override suspend fun sendMessageAudioEvent(cid: String, audioUrl: URL): String =
        suspendCoroutine { sendMessageAudioEvent(cid, audioUrl, it.resumeSendMessageAudioEvent()) }

    /**
     * Unlike the URL senders, the location object is passed to core as is, without conversion.
     */
    override fun sendMessageLocationEvent(
        cid: String,
        location: MessageLocationEvent.Location,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(
                cid, location = location, callback = sendMessageLocationEventCallback(callback)
            )
        }
    }

    override suspend fun sendMessageLocationEvent(
        cid: String,
        location: MessageLocationEvent.Location,
    ): String = suspendCoroutine {
        sendMessageLocationEvent(cid, location, it.resumeSendMessageLocationEvent())
    }

    /**
     * template to whatsapp builds a Pair with template as first and whatsapp as second, which is
     * the order core receives them in.
     */
    override fun sendMessageTemplateEvent(
        cid: String,
        template: MessageTemplateEvent.TemplateObject,
        whatsapp: MessageTemplateEvent.WhatsappObject,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendMessageEvent(
                cid, template = template to whatsapp, callback = sendMessageTemplateEventCallback(callback)
            )
        }
    }

    /**
     * The template and whatsapp objects are forwarded to the callback overload in the same order,
     * so they are paired there exactly as above.
     */
    override suspend fun sendMessageTemplateEvent(
        cid: String,
        template: MessageTemplateEvent.TemplateObject,
        whatsapp: MessageTemplateEvent.WhatsappObject,
    ): String = suspendCoroutine {
        sendMessageTemplateEvent(cid, template, whatsapp, it.resumeSendMessageTemplateEvent())
    }

    /**
     * Ephemeral events use their own core method, sendEphemeralEvent, not sendMessageEvent, with
     * customData passed by position.
     */
    override fun sendEphemeralEvent(
        cid: String,
        customData: String,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit { core.sendEphemeralEvent(cid, customData, sendEphemeralEventCallback(callback)) }
    }

    override suspend fun sendEphemeralEvent(cid: String, customData: String): String =
        suspendCoroutine { sendEphemeralEvent(cid, customData, it.resumeSendEphemeralEvent()) }

    /**
     * eventType and customData are both Strings passed by position, so swapping them would compile
     * but send each value in the other's place.
     */
    override fun sendCustomEvent(
        cid: String,
        eventType: String,
        customData: String,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit {
            core.sendCustomEvent(cid, eventType, customData, sendCustomEventCallback(callback))
        }
    }

    override suspend fun sendCustomEvent(cid: String, eventType: String, customData: String): String =
        suspendCoroutine { sendCustomEvent(cid, eventType, customData, it.resumeSendCustomEvent()) }

    /**
     * This method takes the event id first and conversationId second, the reverse of the cid-first
     * methods above, and core receives them in the same order.
     */
    override fun deleteEvent(
        id: Int,
        conversationId: String,
        callback: (Exception?) -> Unit,
    ) {
        executor.submit { core.deleteEvent(id, conversationId, deleteEventCallback(callback)) }
    }

    /**
     * The return type is inferred from resumeDeleteEvent, as in the other methods whose callback
     * has only an Exception?.
     */
    override suspend fun deleteEvent(id: Int, conversationId: String) = suspendCoroutine {
        deleteEvent(id, conversationId, it.resumeDeleteEvent())
    }

    /**
     * This uses the same id-then-conversationId order as deleteEvent, but its callback also
     * receives a String?.
     */
    override fun sendMessageSeenEvent(
        id: Int,
        conversationId: String,
        callback: (Exception?, String?) -> Unit,
    ) {
        executor.submit { core.sendMessageSeenEvent(id, conversationId, sendMessageSeenEventCallback(callback)) }
    }

    override suspend fun sendMessageSeenEvent(id: Int, conversationId: String): String =
        suspendCoroutine { sendMessageSeenEvent(id, conversationId, it.resumeSendMessageSeenEvent()) }

    /**
     * This method runs synchronously on the calling thread, with no executor and no callback. Any
     * exception from the two calls below propagates straight to the caller.
     */
    override fun parsePushConversationEvent(data: String): ConversationEvent? {
        // extractJsonFromPushData pulls the JSON string out of the raw push payload, and core
        // parses that string rather than the raw data.
        val jsonDataString = extractJsonFromPushData(data)
        // The nullable result of core is returned unchanged, so callers must handle null.
        return core.parsePushConversationEvent(jsonDataString)
    }

    /**
     * The caller's callback is handed to core unwrapped. This is the only callback method here
     * without a helper around it.
     */
    override fun updateConversation(
        conversationId: String,
        parameters: UpdateConversationParameters,
        callback: (Exception?, Conversation?) -> Unit,
    ) {
        executor.submit { core.updateConversation(conversationId, parameters, callback) }
    }

    /**
     * The return type is not declared. It is inferred from the continuation that
     * resumeUpdateConversation expects, and the update still runs on the executor through the
     * callback overload.
     */
    override suspend fun updateConversation(
        conversationId: String,
        parameters: UpdateConversationParameters,
    ) = suspendCoroutine { updateConversation(conversationId, parameters, it.resumeUpdateConversation()) }
}
