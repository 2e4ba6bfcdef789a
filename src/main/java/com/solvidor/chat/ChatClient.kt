/*
 * Exposes one chat client object that implements the configuration, session, session-listener,
 * conversation, push, chat and chat-callback interfaces by forwarding every call to one component
 * per area. All components are built in the constructor's default arguments around one CoreClient
 * and one executor, so they share the same core and the same executor. The init block then
 * registers the two callback components with the core, and listeners set through this client go to
 * those same components. Most operations come in pairs, a suspend form that returns the result and
 * a callback form, and both forms go to the same component.
 */
package com.solvidor.chat

import android.content.Context

import com.solvidor.android_core.AndroidCallbackHandler
import com.solvidor.android_core.VGClientConfig
import com.solvidor.android_core.VGClientInitConfig
import com.solvidor.android_core.VGConfigAPI
import com.solvidor.android_core.VGConfigImpl
import com.solvidor.android_core.VGConversationAPI
import com.solvidor.android_core.VGConversationAPIImpl
import com.solvidor.android_core.VGPushAPI
import com.solvidor.android_core.VGPushAPIImpl
import com.solvidor.android_core.VGPushStaticAPI
import com.solvidor.android_core.VGSessionAPI
import com.solvidor.android_core.VGSessionImpl
import com.solvidor.android_core.VGSessionListenerAPI
import com.solvidor.android_core.VGSessionListenerAPIImpl
import com.solvidor.android_core.initialiseCore
import com.solvidor.clientcore.core.CoreClient
import com.solvidor.clientcore.core.api.SessionErrorReason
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
import com.solvidor.clientcore.core.api.models.User
import com.solvidor.clientcore.core.logging.LoggerAdapter

import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The constructor is private, so instances come from createClient in the companion. That call
 * passes only ctx, config, sdkName and executor, so the logger, core and every component are built
 * from the defaults. Default arguments are evaluated left to right: loggerAdapter must come before
 * core, and core before the components that take it. The Suppress list only silences two IDE
 * inspections.
 */
@Suppress("DeprecatedCallableAddReplaceWith", "KDocUnresolvedReference")
class ChatClient private constructor(
    ctx: Context,
    config: VGClientInitConfig,
    sdkName: String,
    private val executor: ExecutorService,
    loggerAdapter: LoggerAdapter = LoggerAdapter(
        config.loggingLevel,
        config.customLoggers,
        config.disableInternalLogger
    ),
    private val core: CoreClient = initialiseCore(loggerAdapter, executor, sdkName),

    // SDK Configuration API
    private val configAPI: VGConfigAPI = VGConfigImpl(core, executor, sdkName, config),

    // Session API
    private val sessionAPI: VGSessionAPI = VGSessionImpl(core, executor),
    private val sessionListenerAPI: VGSessionListenerAPIImpl = VGSessionListenerAPIImpl(AndroidCallbackHandler(), executor),

    // Conversation API
    private val conversationAPI: VGConversationAPI = VGConversationAPIImpl(core, executor),

    // Push Notifications API
    private val pushAPI: VGPushAPI = VGPushAPIImpl(core, executor, ctx),

    // Chat API
    private val chatCallbackAPI: VGChatCallbackAPIImpl = VGChatCallbackAPIImpl(AndroidCallbackHandler(), executor),
    private val chatAPI: VGChatAPIImpl = VGChatAPIImpl(core, executor)
) : VGConfigAPI,
    VGSessionAPI,
    VGSessionListenerAPI,
    VGConversationAPI,
    VGPushAPI,
    VGChatAPI,
    VGChatCallbackAPI
{
    // Runs after every constructor property, including the defaulted components, has been
    // assigned, so core and both callback components already exist here. In the shown code these
    // are the only places where the core receives its chat and session listeners.
    init {
        core.setChatListener(chatCallbackAPI)
        core.setSessionListener(sessionListenerAPI)
    }
    /** Set a callback to receive Conversation Events */
    override fun setOnConversationEventListener(listener: (event: ConversationEvent) -> Unit): () -> Unit {
        // Returns the function that chatCallbackAPI hands back, unchanged. The listener goes to
        // that component, which is the object the core was given as its chat listener in init.
        return chatCallbackAPI.setOnConversationEventListener(listener)
    }
    // configAPI was built with the VGClientInitConfig passed at creation; this call takes the
    // separate VGClientConfig type.
    override fun setConfig(config: VGClientConfig) = configAPI.setConfig(config)

    // The four createSession overloads cover suspend versus callback and with versus without a
    // sessionId. Each forwards its arguments unchanged to the matching sessionAPI overload.
    override suspend fun createSession(token: String) = sessionAPI.createSession(token)

    override fun createSession(token: String, callback: (Exception?, String?) -> Unit) = sessionAPI.createSession(token, callback)

    override suspend fun createSession(token: String, sessionId: String?) = sessionAPI.createSession(token, sessionId)

    override fun createSession(token: String, sessionId: String?, callback: (Exception?, String?) -> Unit) = sessionAPI.createSession(token, sessionId, callback)

    // deleteSession and refreshSession also come in suspend and callback forms. Their callbacks
    // receive only a nullable exception, because no value is passed back.
    override suspend fun deleteSession() = sessionAPI.deleteSession()

    override fun deleteSession(callback: (Exception?) -> Unit) = sessionAPI.deleteSession(callback)

    override suspend fun refreshSession(token: String) = sessionAPI.refreshSession(token)

    override fun refreshSession(token: String, callback: (Exception?) -> Unit) = sessionAPI.refreshSession(token, callback)
    // The three listener setters hand the function to sessionListenerAPI, the object the core
    // received as its session listener. Each returns whatever function that component returns.
    override fun setReconnectingListener(fn: () -> Unit): () -> Unit = sessionListenerAPI.setReconnectingListener(fn)
    override fun setReconnectionListener(fn: () -> Unit): () -> Unit = sessionListenerAPI.setReconnectionListener(fn)
    override fun setSessionErrorListener(fn: (SessionErrorReason) -> Unit): () -> Unit = sessionListenerAPI.setSessionErrorListener(fn)
    // User and single-conversation lookups go to conversationAPI. Listing, creating and editing
    // conversations below go to chatAPI instead; both were built on the same core and executor.
    override suspend fun getConversation(conversationIdOrName: String) = conversationAPI.getConversation(conversationIdOrName)
    override fun getConversation(conversationIdOrName: String, callback: (Exception?, Conversation?) -> Unit) = conversationAPI.getConversation(conversationIdOrName, callback)
    override suspend fun getUser(userIdOrName: String) = conversationAPI.getUser(userIdOrName)
    override fun getUser(userIdOrName: String, callback: (Exception?, User?) -> Unit) = conversationAPI.getUser(userIdOrName, callback)
    // Push token calls go to pushAPI, the only component built with the Android Context.
    // Registering returns a String, and unregistering takes a deviceId rather than the push token.
    override suspend fun registerDevicePushToken(pushToken: String): String = pushAPI.registerDevicePushToken(pushToken)
    override fun registerDevicePushToken(pushToken: String, callback: (Exception?, String?) -> Unit) = pushAPI.registerDevicePushToken(pushToken, callback)
    override suspend fun unregisterDevicePushToken(deviceId: String) = pushAPI.unregisterDevicePushToken(deviceId)
    override fun unregisterDevicePushToken(deviceId: String, callback: (Exception?) -> Unit) = pushAPI.unregisterDevicePushToken(deviceId, callback)
    // Parsing a push payload goes to chatAPI rather than pushAPI. It is neither suspend nor
    // callback based, so it returns its result directly.
    override fun parsePushConversationEvent(data: String) = chatAPI.parsePushConversationEvent(data)
    // parameters may be null; chatAPI decides what a null value means.
    override suspend fun createConversation(parameters: CreateConversationParameters?): String = chatAPI.createConversation(parameters)

    override fun createConversation(parameters: CreateConversationParameters?, callback: (Exception?, String?) -> Unit) = chatAPI.createConversation(parameters, callback)

    // Kept for older callers. It forwards name and displayName to chatAPI's own two-argument
    // overload rather than building CreateConversationParameters here. ReplaceWith lets the IDE
    // rewrite createConversation("team", null) into
    // createConversation(CreateConversationParameters("team", null)).
    @Deprecated(
        message = "Use createConversation(parameters) instead.",
        replaceWith = ReplaceWith(
            "createConversation(CreateConversationParameters(name, displayName))",
            "com.solvidor.clientcore.core.api.models.CreateConversationParameters"
        ),
        level = DeprecationLevel.WARNING
    )
    override suspend fun createConversation(name: String?, displayName: String?): String = chatAPI.createConversation(name, displayName)

    @Deprecated(
        message = "Use createConversation(parameters, callback) instead.",
        replaceWith = ReplaceWith(
            "createConversation(CreateConversationParameters(name, displayName), callback)",
            "com.solvidor.clientcore.core.api.models.CreateConversationParameters"
        ),
        level = DeprecationLevel.WARNING
    )
    override fun createConversation(name: String?, displayName: String?, callback: (Exception?, String?) -> Unit) = chatAPI.createConversation(name, displayName, callback)
    // cid identifies the conversation throughout the chat methods. The callback form of delete
    // reports only a nullable exception.
    override suspend fun deleteConversation(cid: String) = chatAPI.deleteConversation(cid)
    override fun deleteConversation(cid: String, callback: (Exception?) -> Unit) = chatAPI.deleteConversation(cid, callback)
    // Unlike most chat methods, the event id comes first and the conversation id second.
    override suspend fun deleteEvent(id: Int, conversationId: String) = chatAPI.deleteEvent(id, conversationId)
    override fun deleteEvent(id: Int, conversationId: String, callback: (Exception?) -> Unit) = chatAPI.deleteEvent(id, conversationId, callback)
    // Event pages are requested through the parameters object. The deprecated overloads below take
    // the same fields one by one.
    override suspend fun getConversationEvents(cid: String, parameters: GetConversationEventsParameters?): EventsPage = chatAPI.getConversationEvents(cid, parameters)

    override fun getConversationEvents(cid: String, parameters: GetConversationEventsParameters?, callback: (Exception?, EventsPage?) -> Unit) = chatAPI.getConversationEvents(cid, parameters, callback)

    // The ReplaceWith expression lists order, pageSize, cursor, eventFilter, includeDeletedEvents
    // and startId in the same positions as this method's parameters. Keep the two in step if
    // either changes.
    @Deprecated(
        message = "Use getConversationEvents(cid, parameters) instead.",
        replaceWith = ReplaceWith(
            "getConversationEvents(cid, GetConversationEventsParameters(order, pageSize, cursor, eventFilter, includeDeletedEvents, startId))",
            "com.solvidor.clientcore.core.api.models.GetConversationEventsParameters"
        ),
        level = DeprecationLevel.WARNING
    )
    // Forwards all seven values unchanged to chatAPI's matching positional overload.
    // includeDeletedEvents is the only one here that cannot be null.
    override suspend fun getConversationEvents(cid: String, order: PresentingOrder?, pageSize: Int?, cursor: String?, eventFilter: Array<String>?, includeDeletedEvents: Boolean, startId: Int?): EventsPage = chatAPI.getConversationEvents(cid, order, pageSize, cursor, eventFilter, includeDeletedEvents, startId)

    @Deprecated(
        message = "Use getConversationEvents(cid, parameters, callback) instead.",
        replaceWith = ReplaceWith(
            "getConversationEvents(cid, GetConversationEventsParameters(order, pageSize, cursor, eventFilter, includeDeletedEvents, startId), callback)",
            "com.solvidor.clientcore.core.api.models.GetConversationEventsParameters"
        ),
        level = DeprecationLevel.WARNING
    )
    override fun getConversationEvents(cid: String, order: PresentingOrder?, pageSize: Int?, cursor: String?, eventFilter: Array<String>?, includeDeletedEvents: Boolean, startId: Int?, callback: (Exception?, EventsPage?) -> Unit) = chatAPI.getConversationEvents(cid, order, pageSize, cursor, eventFilter, includeDeletedEvents, startId, callback)
    // mid selects one member inside conversation cid. The callback receives a nullable Member.
    override suspend fun getConversationMember(cid: String, mid: String) = chatAPI.getConversationMember(cid, mid)
    override fun getConversationMember(cid: String, mid: String, callback: (Exception?, Member?) -> Unit) = chatAPI.getConversationMember(cid, mid, callback)
    // As with events, paging options travel in a parameters object that may be null.
    override suspend fun getConversationMembers(cid: String, parameters: GetConversationMembersParameters?): MembersPage = chatAPI.getConversationMembers(cid, parameters)

    override fun getConversationMembers(cid: String, parameters: GetConversationMembersParameters?, callback: (Exception?, MembersPage?) -> Unit) = chatAPI.getConversationMembers(cid, parameters, callback)

    @Deprecated(
        message = "Use getConversationMembers(cid, parameters) instead.",
        replaceWith = ReplaceWith(
            "getConversationMembers(cid, GetConversationMembersParameters(order, pageSize, cursor))",
            "com.solvidor.clientcore.core.api.models.GetConversationMembersParameters"
        ),
        level = DeprecationLevel.WARNING
    )
    // The positional form of member paging takes only order, pageSize and cursor. These match the
    // three fields that the ReplaceWith builds into GetConversationMembersParameters.
    override suspend fun getConversationMembers(cid: String, order: PresentingOrder?, pageSize: Int?, cursor: String?): MembersPage = chatAPI.getConversationMembers(cid, order, pageSize, cursor)

    @Deprecated(
        message = "Use getConversationMembers(cid, parameters, callback) instead.",
        replaceWith = ReplaceWith(
            "getConversationMembers(cid, GetConversationMembersParameters(order, pageSize, cursor), callback)",
            "com.solvidor.clientcore.core.api.models.GetConversationMembersParameters"
        ),
        level = DeprecationLevel.WARNING
    )
    override fun getConversationMembers(cid: String, order: PresentingOrder?, pageSize: Int?, cursor: String?, callback: (Exception?, MembersPage?) -> Unit) = chatAPI.getConversationMembers(cid, order, pageSize, cursor, callback)
    // Listing conversations needs no cid, and parameters may be null as with events and members.
    override suspend fun getConversations(parameters: GetConversationsParameters?): ConversationsPage = chatAPI.getConversations(parameters)

    override fun getConversations(parameters: GetConversationsParameters?, callback: (Exception?, ConversationsPage?) -> Unit) = chatAPI.getConversations(parameters, callback)

    @Deprecated(
        message = "Use getConversations(parameters) instead.",
        replaceWith = ReplaceWith(
            "getConversations(GetConversationsParameters(order, pageSize, cursor, includeCustomData, orderBy))",
            "com.solvidor.clientcore.core.api.models.GetConversationsParameters"
        ),
        level = DeprecationLevel.WARNING
    )
    // Besides the paging values, this overload takes includeCustomData, a non-null Boolean, and
    // orderBy. The ReplaceWith moves all five into GetConversationsParameters in this same order.
    override suspend fun getConversations(order: PresentingOrder?, pageSize: Int?, cursor: String?, includeCustomData: Boolean, orderBy: OrderBy?): ConversationsPage = chatAPI.getConversations(order, pageSize, cursor, includeCustomData, orderBy)

    @Deprecated(
        message = "Use getConversations(parameters, callback) instead.",
        replaceWith = ReplaceWith(
            "getConversations(GetConversationsParameters(order, pageSize, cursor, includeCustomData, orderBy), callback)",
            "com.solvidor.clientcore.core.api.models.GetConversationsParameters"
        ),
        level = DeprecationLevel.WARNING
    )
    override fun getConversations(order: PresentingOrder?, pageSize: Int?, cursor: String?, includeCustomData: Boolean, orderBy: OrderBy?, callback: (Exception?, ConversationsPage?) -> Unit) = chatAPI.getConversations(order, pageSize, cursor, includeCustomData, orderBy, callback)
    // Invite and join callbacks receive a nullable String result; leave only receives a nullable
    // exception.
    override suspend fun inviteToConversation(cid: String, username: String) = chatAPI.inviteToConversation(cid, username)
    override fun inviteToConversation(cid: String, username: String, callback: (Exception?, String?) -> Unit) = chatAPI.inviteToConversation(cid, username, callback)
    override suspend fun joinConversation(cid: String) = chatAPI.joinConversation(cid)
    override fun joinConversation(cid: String, callback: (Exception?, String?) -> Unit) = chatAPI.joinConversation(cid, callback)
    override suspend fun leaveConversation(cid: String) = chatAPI.leaveConversation(cid)
    override fun leaveConversation(cid: String, callback: (Exception?) -> Unit) = chatAPI.leaveConversation(cid, callback)
    // Each send method below returns a String from its suspend form and passes a nullable String
    // to its callback, both straight from chatAPI.
    override suspend fun sendCustomEvent(cid: String, eventType: String, customData: String): String = chatAPI.sendCustomEvent(cid, eventType, customData)

    override fun sendCustomEvent(cid: String, eventType: String, customData: String, callback: (Exception?, String?) -> Unit) = chatAPI.sendCustomEvent(cid, eventType, customData, callback)
    // Takes only cid and customData, with no eventType, unlike sendCustomEvent.
    override suspend fun sendEphemeralEvent(cid: String, customData: String): String = chatAPI.sendEphemeralEvent(cid, customData)
    override fun sendEphemeralEvent(cid: String, customData: String, callback: (Exception?, String?) -> Unit) = chatAPI.sendEphemeralEvent(cid, customData, callback)
    // Audio, file, image, vCard and video messages take a java.net.URL, so a text address must be
    // turned into a URL before the call.
    override suspend fun sendMessageAudioEvent(cid: String, audioUrl: URL): String = chatAPI.sendMessageAudioEvent(cid, audioUrl)
    override fun sendMessageAudioEvent(cid: String, audioUrl: URL, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageAudioEvent(cid, audioUrl, callback)
    override suspend fun sendMessageCustomEvent(cid: String, customData: String): String = chatAPI.sendMessageCustomEvent(cid, customData)
    override fun sendMessageCustomEvent(cid: String, customData: String, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageCustomEvent(cid, customData, callback)
    override suspend fun sendMessageFileEvent(cid: String, fileUrl: URL): String = chatAPI.sendMessageFileEvent(cid, fileUrl)
    override fun sendMessageFileEvent(cid: String, fileUrl: URL, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageFileEvent(cid, fileUrl, callback)
    override suspend fun sendMessageImageEvent(cid: String, imageUrl: URL): String = chatAPI.sendMessageImageEvent(cid, imageUrl)
    override fun sendMessageImageEvent(cid: String, imageUrl: URL, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageImageEvent(cid, imageUrl, callback)
    // Location and template messages take model objects nested in MessageLocationEvent and
    // MessageTemplateEvent instead of strings or URLs.
    override suspend fun sendMessageLocationEvent(cid: String, location: MessageLocationEvent.Location): String = chatAPI.sendMessageLocationEvent(cid, location)
    override fun sendMessageLocationEvent(cid: String, location: MessageLocationEvent.Location, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageLocationEvent(cid, location, callback)
    // As in deleteEvent, the event id comes before the conversation id.
    override suspend fun sendMessageSeenEvent(id: Int, conversationId: String): String = chatAPI.sendMessageSeenEvent(id, conversationId)
    override fun sendMessageSeenEvent(id: Int, conversationId: String, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageSeenEvent(id, conversationId, callback)
    override suspend fun sendMessageTemplateEvent(cid: String, template: MessageTemplateEvent.TemplateObject, whatsapp: MessageTemplateEvent.WhatsappObject): String = chatAPI.sendMessageTemplateEvent(cid, template, whatsapp)
    override fun sendMessageTemplateEvent(cid: String, template: MessageTemplateEvent.TemplateObject, whatsapp: MessageTemplateEvent.WhatsappObject, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageTemplateEvent(cid, template, whatsapp, callback)
    override suspend fun sendMessageTextEvent(cid: String, text: String): String = chatAPI.sendMessageTextEvent(cid, text)
    override fun sendMessageTextEvent(cid: String, text: String, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageTextEvent(cid, text, callback)
    override suspend fun sendMessageVCardEvent(cid: String, vCardUrl: URL): String = chatAPI.sendMessageVCardEvent(cid, vCardUrl)
    override fun sendMessageVCardEvent(cid: String, vCardUrl: URL, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageVCardEvent(cid, vCardUrl, callback)
    override suspend fun sendMessageVideoEvent(cid: String, videoUrl: URL): String = chatAPI.sendMessageVideoEvent(cid, videoUrl)
    override fun sendMessageVideoEvent(cid: String, videoUrl: URL, callback: (Exception?, String?) -> Unit) = chatAPI.sendMessageVideoEvent(cid, videoUrl, callback)
    // parameters cannot be null here, unlike createConversation. The callback receives the
    // Conversation that chatAPI reports.
    override suspend fun updateConversation(conversationId: String, parameters: UpdateConversationParameters) = chatAPI.updateConversation(conversationId, parameters)
    override fun updateConversation(conversationId: String, parameters: UpdateConversationParameters, callback: (Exception?, Conversation?) -> Unit) = chatAPI.updateConversation(conversationId, parameters, callback)


    // Because the companion implements VGPushStaticAPI, that interface's members can be called on
    // ChatClient itself, without an instance.
    companion object : VGPushStaticAPI {
        // JvmStatic exposes createClient as a static method to Java, and JvmOverloads also
        // generates createClient(ctx), which uses a default VGClientInitConfig. Each call makes a
        // new single-thread executor, so clients do not share one. The fixed sdkName string is
        // what initialiseCore and VGConfigImpl receive.
        @JvmStatic
        @JvmName("createClient")
        @JvmOverloads
        fun createClient(
            ctx: Context,
            config: VGClientInitConfig = VGClientInitConfig()
        ): ChatClient = ChatClient(
            ctx,
            config,
            "SolvidorClientSDK/Chat",
            Executors.newSingleThreadExecutor()
        )
    }
}
