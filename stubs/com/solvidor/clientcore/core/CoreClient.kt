// Stand-in for the maker's clientcore library (see README, "Stand-ins"): the core client. It signs in with
// a JWT (user = its `sub`, optional `exp` in seconds; the signature is not checked), sends each call to the
// stand-in server in stubs/com/solvidor/clientcore/server and answers its callback on the calling thread.
package com.solvidor.clientcore.core

import com.solvidor.clientcore.core.api.ChatAPI
import com.solvidor.clientcore.core.api.ChatClientListener
import com.solvidor.clientcore.core.api.SessionErrorReason
import com.solvidor.clientcore.core.api.SessionListener
import com.solvidor.clientcore.core.api.errors.SolvidorError
import com.solvidor.clientcore.core.api.models.Conversation
import com.solvidor.clientcore.core.api.models.ConversationEvent
import com.solvidor.clientcore.core.api.models.ConversationsPage
import com.solvidor.clientcore.core.api.models.CreateConversationParameters
import com.solvidor.clientcore.core.api.models.CustomConversationEvent
import com.solvidor.clientcore.core.api.models.EphemeralConversationEvent
import com.solvidor.clientcore.core.api.models.EventHeader
import com.solvidor.clientcore.core.api.models.EventsPage
import com.solvidor.clientcore.core.api.models.GetConversationEventsParameters
import com.solvidor.clientcore.core.api.models.GetConversationMembersParameters
import com.solvidor.clientcore.core.api.models.GetConversationsParameters
import com.solvidor.clientcore.core.api.models.Member
import com.solvidor.clientcore.core.api.models.MemberInvitedEvent
import com.solvidor.clientcore.core.api.models.MemberJoinedEvent
import com.solvidor.clientcore.core.api.models.MemberLeftEvent
import com.solvidor.clientcore.core.api.models.MemberState
import com.solvidor.clientcore.core.api.models.MembersPage
import com.solvidor.clientcore.core.api.models.MessageAudioEvent
import com.solvidor.clientcore.core.api.models.MessageCustomEvent
import com.solvidor.clientcore.core.api.models.MessageFileEvent
import com.solvidor.clientcore.core.api.models.MessageImageEvent
import com.solvidor.clientcore.core.api.models.MessageLocationEvent
import com.solvidor.clientcore.core.api.models.MessageSeenEvent
import com.solvidor.clientcore.core.api.models.MessageTemplateEvent
import com.solvidor.clientcore.core.api.models.MessageTextEvent
import com.solvidor.clientcore.core.api.models.MessageVCardEvent
import com.solvidor.clientcore.core.api.models.MessageVideoEvent
import com.solvidor.clientcore.core.api.models.UpdateConversationParameters
import com.solvidor.clientcore.core.api.models.User
import com.solvidor.clientcore.core.logging.LoggerAdapter
import com.solvidor.clientcore.core.logging.LoggingLevel
import com.solvidor.clientcore.server.ChatServer
import com.solvidor.clientcore.server.ChatServer.Companion.fail
import org.json.JSONException
import org.json.JSONObject
import java.util.Base64
import java.util.concurrent.ExecutorService

class CoreClient(
    private val logger: LoggerAdapter,
    private val executor: ExecutorService,
    private val sdkName: String,
) : ChatAPI {
    private class Session(val id: String, val user: String, val expiresAtMillis: Long?) {
        val live get() = expiresAtMillis == null || expiresAtMillis > System.currentTimeMillis()
    }

    @Volatile private var server: ChatServer? = null
    @Volatile private var session: Session? = null
    @Volatile private var chatListener: ChatClientListener? = null
    @Volatile private var sessionListener: SessionListener? = null

    /** The signed-in user while the session's token is valid. */
    internal val liveUser get() = session?.takeIf { it.live }?.user

    fun setChatListener(listener: ChatClientListener) { chatListener = listener }

    fun setSessionListener(listener: SessionListener) { sessionListener = listener }

    /** Points this client at the server at [address]; a session on the previous server ends. */
    fun setServerAddress(address: String) {
        logger.log(LoggingLevel.Info, "$sdkName: server $address")
        server?.disconnect(this)
        session = null
        server = ChatServer.at(address).also { it.connect(this) }
    }

    internal fun deliver(event: ConversationEvent) {
        executor.submit { chatListener?.onConversationEvent(event) }
    }

    internal fun connectionChanged(up: Boolean) {
        executor.submit { sessionListener?.run { if (up) onReconnection() else onReconnecting() } }
    }

    private fun <T> respond(name: String, callback: (Exception?, T?) -> Unit, block: () -> T) {
        logger.log(LoggingLevel.Info, name)
        val result = try {
            block()
        } catch (e: SolvidorError) {
            logger.log(LoggingLevel.Error, "$name failed: ${e.message}")
            return callback(e, null)
        }
        callback(null, result)
    }

    private fun unit(callback: (Exception?) -> Unit): (Exception?, Unit?) -> Unit = { e, _ -> callback(e) }

    /** The signed-in user; a session whose token has expired ends here, and the session listener hears why. */
    private fun signedIn(): String {
        val s = session ?: fail("No session: call createSession first")
        if (!s.live) {
            session = null
            sessionListener?.onSessionError(SessionErrorReason.TOKEN_EXPIRED)
            fail("The session's token has expired")
        }
        return s.user
    }

    private fun server() = server ?: fail("No server address is set")

    /** Runs [block] on the server as the signed-in user. */
    private fun <T> call(name: String, callback: (Exception?, T?) -> Unit, block: ChatServer.(String) -> T) =
        respond(name, callback) { val user = signedIn(); server().request { block(user) } }

    /** The user and the expiry (in milliseconds) that a JWT names. */
    private fun readToken(token: String): Pair<String, Long?> {
        val claims = try {
            JSONObject(String(Base64.getUrlDecoder().decode(token.split(".")[1])))
        } catch (e: Exception) {
            fail("Malformed token")
        }
        val user = claims.optString("sub").ifEmpty { fail("The token names no user") }
        val expires = if (claims.has("exp")) claims.optLong("exp") * 1000 else null
        if (expires != null && expires <= System.currentTimeMillis()) fail("The token has expired")
        return user to expires
    }

    fun createSession(token: String, sessionId: String?, callback: (Exception?, String?) -> Unit) =
        respond("createSession", callback) {
            val (user, expires) = readToken(token)
            val id = server().request { openSession(user, sessionId) }
            session = Session(id, user, expires)
            id
        }

    fun refreshSession(token: String, callback: (Exception?) -> Unit) = respond("refreshSession", unit(callback)) {
        val user = signedIn()
        val (tokenUser, expires) = readToken(token)
        if (tokenUser != user) fail("The token is of $tokenUser, not of $user")
        session = Session(session!!.id, user, expires)
    }

    fun deleteSession(callback: (Exception?) -> Unit) = respond("deleteSession", unit(callback)) {
        signedIn()
        server().request { closeSession(session!!.id) }
        session = null
    }

    fun getConversation(conversationIdOrName: String, callback: (Exception?, Conversation?) -> Unit) =
        call("getConversation", callback) { conversation(conversationIdOrName) }

    fun getUser(userIdOrName: String, callback: (Exception?, User?) -> Unit) =
        call("getUser", callback) { user(userIdOrName) }

    fun registerDevicePushToken(pushToken: String, app: String, callback: (Exception?, String?) -> Unit) =
        call("registerDevicePushToken", callback) { registerDevice(it, app, pushToken) }

    fun unregisterDevicePushToken(deviceId: String, callback: (Exception?) -> Unit) =
        call("unregisterDevicePushToken", unit(callback)) { unregisterDevice(it, deviceId) }

    fun createConversation(parameters: CreateConversationParameters?, callback: (Exception?, String?) -> Unit) =
        call("createConversation", callback) { createConversation(parameters?.name, parameters?.displayName) }

    fun updateConversation(
        conversationId: String,
        parameters: UpdateConversationParameters,
        callback: (Exception?, Conversation?) -> Unit,
    ) = call("updateConversation", callback) { updateConversation(conversationId, parameters) }

    fun deleteConversation(cid: String, callback: (Exception?) -> Unit) =
        call("deleteConversation", unit(callback)) { deleteConversation(cid) }

    fun getConversations(parameters: GetConversationsParameters?, callback: (Exception?, ConversationsPage?) -> Unit) =
        call("getConversations", callback) { conversations(it, parameters) }

    fun inviteToConversation(cid: String, username: String, callback: (Exception?, String?) -> Unit) =
        call("inviteToConversation", callback) { setMemberState(it, cid, username, MemberState.INVITED) }

    fun joinConversation(cid: String, callback: (Exception?, String?) -> Unit) =
        call("joinConversation", callback) { setMemberState(it, cid, it, MemberState.JOINED) }

    fun leaveConversation(cid: String, callback: (Exception?) -> Unit) =
        call("leaveConversation", unit(callback)) { setMemberState(it, cid, it, MemberState.LEFT); Unit }

    fun getConversationMember(cid: String, mid: String, callback: (Exception?, Member?) -> Unit) =
        call("getConversationMember", callback) { member(cid, mid) }

    fun getConversationMembers(
        cid: String,
        parameters: GetConversationMembersParameters?,
        callback: (Exception?, MembersPage?) -> Unit,
    ) = call("getConversationMembers", callback) { members(cid, parameters) }

    override fun getConversationEvents(
        cid: String,
        parameters: GetConversationEventsParameters?,
        callback: (Exception?, EventsPage?) -> Unit,
    ) = call("getConversationEvents", callback) { events(cid, parameters) }

    override fun sendMessageEvent(
        cid: String,
        text: String?,
        customData: String?,
        imageUrl: String?,
        videoUrl: String?,
        vCardUrl: String?,
        fileUrl: String?,
        audioUrl: String?,
        location: MessageLocationEvent.Location?,
        template: Pair<MessageTemplateEvent.TemplateObject, MessageTemplateEvent.WhatsappObject>?,
        callback: (Exception?, String?) -> Unit,
    ) = call("sendMessageEvent", callback) { user ->
        send(user, cid) {
            when {
                text != null -> MessageTextEvent(it, text)
                customData != null -> MessageCustomEvent(it, customData)
                imageUrl != null -> MessageImageEvent(it, imageUrl)
                videoUrl != null -> MessageVideoEvent(it, videoUrl)
                vCardUrl != null -> MessageVCardEvent(it, vCardUrl)
                fileUrl != null -> MessageFileEvent(it, fileUrl)
                audioUrl != null -> MessageAudioEvent(it, audioUrl)
                location != null -> MessageLocationEvent(it, location)
                template != null -> MessageTemplateEvent(it, template.first, template.second)
                else -> fail("A message needs a payload")
            }
        }
    }

    fun sendMessageSeenEvent(id: Int, conversationId: String, callback: (Exception?, String?) -> Unit) =
        call("sendMessageSeenEvent", callback) { user ->
            if (!event(id, conversationId).type.startsWith("message:")) fail("Event $id is not a message")
            send(user, conversationId) { MessageSeenEvent(it, id) }
        }

    fun sendCustomEvent(cid: String, eventType: String, customData: String, callback: (Exception?, String?) -> Unit) =
        call("sendCustomEvent", callback) { user -> send(user, cid) { CustomConversationEvent(it, eventType, customData) } }

    fun sendEphemeralEvent(cid: String, customData: String, callback: (Exception?, String?) -> Unit) =
        call("sendEphemeralEvent", callback) { user -> send(user, cid, store = false) { EphemeralConversationEvent(it, customData) } }

    fun deleteEvent(id: Int, conversationId: String, callback: (Exception?) -> Unit) =
        call("deleteEvent", unit(callback)) { deleteEvent(it, id, conversationId) }

    /**
     * The event that push JSON names (the README gives its shape), or null when it names none. Runs on the
     * caller's thread and needs no session.
     */
    fun parsePushConversationEvent(json: String): ConversationEvent? = try {
        val o = JSONObject(json)
        val body = o.optJSONObject("body") ?: JSONObject()
        val h = EventHeader(o.getInt("id"), o.getString("conversation_id"), o.getString("from"), o.getString("timestamp"))
        when (val type = o.getString("type")) {
            "member:invited" -> MemberInvitedEvent(h, body.getString("member_id"), body.getString("username"))
            "member:joined" -> MemberJoinedEvent(h, body.getString("member_id"), body.getString("username"))
            "member:left" -> MemberLeftEvent(h, body.getString("member_id"), body.getString("username"))
            "message:text" -> MessageTextEvent(h, body.getString("text"))
            "message:custom" -> MessageCustomEvent(h, body.getString("custom_data"))
            "message:image" -> MessageImageEvent(h, body.getString("url"))
            "message:video" -> MessageVideoEvent(h, body.getString("url"))
            "message:vcard" -> MessageVCardEvent(h, body.getString("url"))
            "message:file" -> MessageFileEvent(h, body.getString("url"))
            "message:audio" -> MessageAudioEvent(h, body.getString("url"))
            "message:location" -> MessageLocationEvent(
                h, MessageLocationEvent.Location(body.getDouble("latitude"), body.getDouble("longitude")),
            )
            "message:template" -> body.getJSONObject("template").let { t ->
                val whatsapp = body.getJSONObject("whatsapp")
                MessageTemplateEvent(
                    h,
                    MessageTemplateEvent.TemplateObject(
                        t.getString("name"),
                        t.getJSONArray("parameters").let { a -> List(a.length()) { a.getString(it) } },
                    ),
                    MessageTemplateEvent.WhatsappObject(whatsapp.getString("policy"), whatsapp.getString("locale")),
                )
            }
            "message:seen" -> MessageSeenEvent(h, body.getInt("seen_event_id"))
            else -> if (type.startsWith("custom:")) {
                CustomConversationEvent(h, type.removePrefix("custom:"), body.getString("custom_data"))
            } else null
        }
    } catch (e: JSONException) {
        null
    }
}
