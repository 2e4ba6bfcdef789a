// Stand-in for the maker's chat server (see README, "Stand-ins"): one in-memory server per address,
// shared by every client of this process that is set to that address. Calls run one at a time under the
// server's lock; every refusal is a SolvidorError.
package com.solvidor.clientcore.server

import com.solvidor.clientcore.core.CoreClient
import com.solvidor.clientcore.core.api.errors.SolvidorError
import com.solvidor.clientcore.core.api.models.Conversation
import com.solvidor.clientcore.core.api.models.ConversationEvent
import com.solvidor.clientcore.core.api.models.ConversationsPage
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
import com.solvidor.clientcore.core.api.models.OrderBy
import com.solvidor.clientcore.core.api.models.PresentingOrder
import com.solvidor.clientcore.core.api.models.UpdateConversationParameters
import com.solvidor.clientcore.core.api.models.User
import java.time.Instant
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

class ChatServer private constructor(private val address: String) {
    private class Conv(val id: String, var name: String, var displayName: String?, val created: Long) {
        var customData: String? = null
        var updated = created
        val members = mutableListOf<Member>()
        val events = mutableListOf<ConversationEvent>()
        val deleted = mutableSetOf<Int>()

        fun member(user: String) = members.find { it.user.name == user }
        fun snapshot(withCustomData: Boolean) = Conversation(id, name, displayName, customData.takeIf { withCustomData })
    }

    private val users = LinkedHashMap<String, User>()
    private val sessions = HashMap<String, String>()
    private val conversations = LinkedHashMap<String, Conv>()
    private val devices = HashMap<String, List<String>>()
    private val clients = CopyOnWriteArraySet<CoreClient>()
    private var counter = 0L
    private var running = true

    /** Stops answering; each client with a live session hears that it is reconnecting. */
    fun stop() = setRunning(false)

    /** Answers again; each client with a live session hears that it has reconnected. */
    fun start() = setRunning(true)

    private fun setRunning(up: Boolean) = synchronized(this) {
        running = up
        clients.filter { it.liveUser != null }.forEach { it.connectionChanged(up) }
    }

    internal fun connect(client: CoreClient) = clients.add(client)

    internal fun disconnect(client: CoreClient) = clients.remove(client)

    /** Runs [block] as one call to this server. */
    internal fun <T> request(block: ChatServer.() -> T): T = synchronized(this) {
        if (!running) fail("The server at $address does not answer")
        block()
    }

    internal fun openSession(user: String, sessionId: String?): String {
        users.getOrPut(user) { User("USR-${++counter}", user) }
        if (sessionId == null) return "SES-${++counter}".also { sessions[it] = user }
        if (sessions[sessionId] != user) fail("$user has no session $sessionId")
        return sessionId
    }

    internal fun closeSession(sessionId: String) = sessions.remove(sessionId)

    internal fun user(idOrName: String) =
        users[idOrName] ?: users.values.find { it.id == idOrName } ?: fail("No user $idOrName")

    private fun conv(idOrName: String) = conversations[idOrName]
        ?: conversations.values.find { it.name == idOrName } ?: fail("No conversation $idOrName")

    private fun requireFreeName(name: String) {
        if (conversations.values.any { it.name == name }) fail("A conversation is already named $name")
    }

    internal fun conversation(idOrName: String) = conv(idOrName).snapshot(true)

    internal fun createConversation(name: String?, displayName: String?): String {
        val id = "CON-${++counter}"
        requireFreeName(name ?: id)
        conversations[id] = Conv(id, name ?: id, displayName, ++counter)
        return id
    }

    internal fun updateConversation(cid: String, parameters: UpdateConversationParameters): Conversation {
        val c = conv(cid)
        parameters.name?.let { if (it != c.name) requireFreeName(it); c.name = it }
        parameters.displayName?.let { c.displayName = it }
        parameters.customData?.let { c.customData = it }
        c.updated = ++counter
        return c.snapshot(true)
    }

    internal fun deleteConversation(cid: String) {
        conversations.remove(conv(cid).id)
    }

    internal fun conversations(user: String, p: GetConversationsParameters?): ConversationsPage {
        val mine = conversations.values.filter { c -> c.member(user).let { it != null && it.state != MemberState.LEFT } }
            .sortedBy { if (p?.orderBy == OrderBy.UPDATED) it.updated else it.created }
        val (items, next, previous) = page(mine, p?.order, p?.pageSize, p?.cursor)
        return ConversationsPage(items.map { it.snapshot(p?.includeCustomData == true) }, next, previous)
    }

    /** Sets [username]'s member of [cid] to [state], as [user] did, and returns the member's id. */
    internal fun setMemberState(user: String, cid: String, username: String, state: MemberState): String {
        val c = conv(cid)
        val old = c.member(username)
        if (state == MemberState.LEFT && (old == null || old.state == MemberState.LEFT)) fail("$username is not in $cid")
        val member = Member(old?.id ?: "MEM-${++counter}", user(username), state)
        if (old == null) c.members += member else c.members[c.members.indexOf(old)] = member
        c.append(user, true) {
            when (state) {
                MemberState.INVITED -> MemberInvitedEvent(it, member.id, username)
                MemberState.JOINED -> MemberJoinedEvent(it, member.id, username)
                MemberState.LEFT -> MemberLeftEvent(it, member.id, username)
            }
        }
        return member.id
    }

    internal fun member(cid: String, mid: String) =
        conv(cid).members.find { it.id == mid } ?: fail("No member $mid in $cid")

    internal fun members(cid: String, p: GetConversationMembersParameters?): MembersPage {
        val (items, next, previous) = page(conv(cid).members, p?.order, p?.pageSize, p?.cursor)
        return MembersPage(items, next, previous)
    }

    /** Adds the event that [make] builds, sent by [user], who must have joined [cid]; returns its timestamp. */
    internal fun send(user: String, cid: String, store: Boolean = true, make: (EventHeader) -> ConversationEvent): String {
        val c = conv(cid)
        if (c.member(user)?.state != MemberState.JOINED) fail("$user has not joined $cid")
        return c.append(user, store, make).timestamp
    }

    private fun Conv.append(user: String, store: Boolean, make: (EventHeader) -> ConversationEvent): ConversationEvent {
        val nextId = if (store) (events.lastOrNull()?.id ?: 0) + 1 else 0
        val event = make(EventHeader(nextId, id, user, Instant.now().toString()))
        if (store) events += event
        val joined = members.filter { it.state == MemberState.JOINED }.map { it.user.name }
        clients.filter { it.liveUser in joined }.forEach { it.deliver(event) }
        return event
    }

    /** The stored event [id] of [cid] that is not deleted. */
    internal fun event(id: Int, cid: String) =
        conv(cid).let { c -> c.events.find { it.id == id && it.id !in c.deleted } } ?: fail("No event $id in $cid")

    internal fun deleteEvent(user: String, id: Int, cid: String) {
        if (event(id, cid).from != user) fail("Only the sender deletes event $id")
        conv(cid).deleted += id
    }

    internal fun events(cid: String, p: GetConversationEventsParameters?): EventsPage {
        val c = conv(cid)
        val descending = p?.order == PresentingOrder.DESC
        val kept = c.events.filter { e ->
            (p?.includeDeletedEvents == true || e.id !in c.deleted) &&
                (p?.eventFilter == null || e.type in p.eventFilter) &&
                (p?.startId == null || if (descending) e.id <= p.startId else e.id >= p.startId)
        }
        val (items, next, previous) = page(kept, p?.order, p?.pageSize, p?.cursor)
        return EventsPage(items, next, previous)
    }

    /** The same token of the same user and app keeps its device id. */
    internal fun registerDevice(user: String, app: String, token: String): String {
        val device = listOf(user, app, token)
        return devices.entries.find { it.value == device }?.key ?: "DEV-${++counter}".also { devices[it] = device }
    }

    internal fun unregisterDevice(user: String, deviceId: String) {
        if (devices[deviceId]?.first() != user) fail("No device $deviceId of $user")
        devices.remove(deviceId)
    }

    /** One page of [all] in [order]; a cursor is the page's first index, encoded. */
    private fun <T> page(all: List<T>, order: PresentingOrder?, pageSize: Int?, cursor: String?): Triple<List<T>, String?, String?> {
        val list = if (order == PresentingOrder.DESC) all.reversed() else all
        val size = pageSize ?: DEFAULT_PAGE_SIZE
        if (size < 1) fail("pageSize must be at least 1")
        val from = cursor?.let {
            runCatching { String(Base64.getUrlDecoder().decode(it)).toInt() }.getOrNull()?.takeIf { it in 0..list.size }
                ?: fail("Invalid cursor $it")
        } ?: 0
        val to = minOf(from + size, list.size)
        fun cursorAt(index: Int) = Base64.getUrlEncoder().encodeToString("$index".toByteArray())
        return Triple(
            list.subList(from, to).toList(),
            cursorAt(to).takeIf { to < list.size },
            cursorAt(maxOf(0, from - size)).takeIf { from > 0 },
        )
    }

    companion object {
        private const val DEFAULT_PAGE_SIZE = 10
        private val servers = ConcurrentHashMap<String, ChatServer>()

        /** The server at [address], made on first use. */
        fun at(address: String): ChatServer = servers.computeIfAbsent(address) { ChatServer(it) }

        internal fun fail(message: String): Nothing = throw SolvidorError(message)
    }
}
