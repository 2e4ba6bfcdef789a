/*
 * Checks the adapter factories' rules directly, with no client or server. Each callback adapter is
 * fed one exception, and whatever it forwards is collected in call order. Each continuation
 * adapter is given a bare Continuation, and its resumption is captured into a Result. The two
 * families treat errors differently: callbacks receive a core error wrapped in VGError, while
 * coroutines receive the core error itself. Continuations also prefer a present result over an
 * error.
 */
package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError
import com.solvidor.clientcore.core.api.models.Conversation
import com.solvidor.clientcore.core.api.models.ConversationsPage
import com.solvidor.clientcore.core.api.models.EventsPage
import com.solvidor.clientcore.core.api.models.Member
import com.solvidor.clientcore.core.api.models.MemberState
import com.solvidor.clientcore.core.api.models.MembersPage
import com.solvidor.clientcore.core.api.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** The adapters between the core's callbacks and the app's callbacks and coroutines. */
class AdapterRulesTest {
    /** What each of the 22 callback adapters hands its callback when fed [error]. */
    private fun handedOn(error: Exception): List<Exception?> {
        // Entries are added in call order, so each one lines up with one factory call below. An
        // adapter that called back twice, or never, would change the count.
        val out = mutableListOf<Exception?>()
        // The result parameter is typed Any?, so this one lambda fits every result type the
        // factories expect, since function types accept wider parameter types.
        val two = { e: Exception?, _: Any? -> out += e; Unit }
        val one = { e: Exception? -> out += e; Unit }
        // Each adapter is invoked with the error and no result.
        createConversationCallback(two)(error, null)
        deleteConversationCallback(one)(error)
        inviteToConversationCallback(two)(error, null)
        joinConversationCallback(two)(error, null)
        leaveConversationCallback(one)(error)
        getConversationsCallback(two)(error, null)
        getConversationMembersCallback(two)(error, null)
        getConversationEventsCallback(two)(error, null)
        getConversationMemberCallback(two)(error, null)
        sendMessageTextEventCallback(two)(error, null)
        sendMessageCustomEventCallback(two)(error, null)
        sendMessageImageEventCallback(two)(error, null)
        sendMessageVideoEventCallback(two)(error, null)
        sendMessageVCardEventCallback(two)(error, null)
        sendMessageFileEventCallback(two)(error, null)
        sendMessageAudioEventCallback(two)(error, null)
        sendMessageLocationEventCallback(two)(error, null)
        sendMessageTemplateEventCallback(two)(error, null)
        sendEphemeralEventCallback(two)(error, null)
        sendCustomEventCallback(two)(error, null)
        deleteEventCallback(one)(error)
        sendMessageSeenEventCallback(two)(error, null)
        return out
    }

    @Test
    fun `callback adapters hand a core error on as VGError and other exceptions as they are`() {
        val core = SolvidorError("no such conversation")
        // The wrapper must keep the same instance as its cause and copy its message, so no detail
        // of the core error is lost.
        handedOn(core).forEach { assertTrue(it is VGError && it.cause === core && it.message == core.message) }
        val other = IllegalStateException("not the core's")
        // Throwable does not override equals, so this comparison needs 22 entries that are all the
        // very same instance. Any wrapping, any dropped call or any extra call makes it fail.
        assertEquals(List(22) { other }, handedOn(other))
    }

    private fun <T> resumedWith(resume: (Continuation<T>) -> Unit): Result<T> {
        var result: Result<T>? = null
        // The continuation stores the result synchronously. If an adapter resumed later or on
        // another thread, result would still be null and the !! below would throw.
        resume(Continuation(EmptyCoroutineContext) { result = it })
        return result!!
    }

    @Test
    fun `continuation adapters resume with a result before an error, else throw the error`() {
        val error = SolvidorError("failed")
        // For each adapter, a value sent together with an error still succeeds with the value. A
        // null value fails with the same error instance, not wrapped in VGError.
        fun <T> check(value: T, adapter: (Continuation<T>) -> (Exception?, T?) -> Unit) {
            assertEquals(Result.success(value), resumedWith { adapter(it)(error, value) })
            assertSame(error, resumedWith { adapter(it)(error, null) }.exceptionOrNull())
        }
        check("cid") { it.resumeCreateConversation() }
        check("mid") { it.resumeInviteToConversation() }
        check("mid") { it.resumeJoinConversation() }
        check(ConversationsPage(emptyList(), null, null)) { it.resumeGetConversations() }
        check(MembersPage(emptyList(), null, null)) { it.resumeGetConversationMembers() }
        check(EventsPage(emptyList(), "next", null)) { it.resumeGetConversationEvents() }
        check(Member("MEM-1", User("USR-1", "alice"), MemberState.JOINED)) { it.resumeGetConversationMember() }
        check(Conversation("CON-1", "room", null, null)) { it.resumeUpdateConversation() }
        listOf<(Continuation<String>) -> (Exception?, String?) -> Unit>(
            { it.resumeSendMessageTextEvent() }, { it.resumeSendMessageCustomEvent() }, { it.resumeSendMessageImageEvent() },
            { it.resumeSendMessageVideoEvent() }, { it.resumeSendMessageVCardEvent() }, { it.resumeSendMessageFileEvent() },
            { it.resumeSendMessageAudioEvent() }, { it.resumeSendMessageLocationEvent() }, { it.resumeSendMessageTemplateEvent() },
            { it.resumeSendEphemeralEvent() }, { it.resumeSendCustomEvent() }, { it.resumeSendMessageSeenEvent() },
        ).forEach { check("2026-12-17T10:00:00Z", it) }
        // With neither an error nor a value, the adapter must not resume with null, which a
        // Continuation of Conversation cannot hold. An InternalError is expected instead.
        assertTrue(resumedWith<Conversation> { it.resumeUpdateConversation()(null, null) }.exceptionOrNull() is InternalError)
    }

    @Test
    fun `the adapters of operations without a result resume with Unit, or throw the error`() {
        val error = SolvidorError("failed")
        listOf<(Continuation<Unit>) -> (Exception?) -> Unit>(
            { it.resumeDeleteConversation() }, { it.resumeLeaveConversation() }, { it.resumeDeleteEvent() },
        ).forEach { adapter ->
            assertEquals(Result.success(Unit), resumedWith { adapter(it)(null) })
            assertSame(error, resumedWith { adapter(it)(error) }.exceptionOrNull())
        }
    }
}
