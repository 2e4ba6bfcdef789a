/*
 * Tests ChatClient's client-wide operations against each test's own server address. It covers
 * logging settings, switching servers, the session life cycle and the tokens it refuses, session
 * listeners, lookups by id or name, push device registration and push payload parsing. Operations
 * are called both as suspend functions under runBlocking and in callback form through await and
 * awaitError. Failures are expected to arrive as VGError. Listener tests call settle so that
 * queued work and main-looper callbacks have run before the assertions.
 */
package com.solvidor.chat

import android.util.Log
import com.solvidor.android_core.VGClientConfig
import com.solvidor.android_core.VGClientInitConfig
import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.SessionErrorReason
import com.solvidor.clientcore.core.api.models.Conversation
import com.solvidor.clientcore.core.api.models.CreateConversationParameters
import com.solvidor.clientcore.core.api.models.CustomConversationEvent
import com.solvidor.clientcore.core.api.models.MessageTextEvent
import com.solvidor.clientcore.core.api.models.User
import com.solvidor.clientcore.core.logging.CustomLogger
import com.solvidor.clientcore.core.logging.LoggerAdapter
import com.solvidor.clientcore.core.logging.LoggingLevel
import com.solvidor.clientcore.server.ChatServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

class ClientJobsTest : ChatTest() {
    @Test
    fun `logging settings decide what custom loggers and Android's log receive`() {
        val lines = mutableListOf<String>()
        val logger = CustomLogger { level, message -> lines += "$level $message" }
        // This uses Info level, one custom logger and the internal logger disabled. The custom
        // logger receives lines made of the level, then the message.
        val quiet = client(VGClientInitConfig(LoggingLevel.Info, listOf(logger), disableInternalLogger = true, serverUrl = address))
        runBlocking { quiet.createSession(jwt("alice")) }
        assertTrue(lines.toString(), "Info createSession" in lines)
        // With the internal logger disabled, Android's log stays empty under the adapter's tag.
        assertTrue(ShadowLog.getLogsForTag(LoggerAdapter.TAG).isEmpty())

        // This client has no config and no session, so the getUser call below must fail.
        val plain = ChatClient.createClient(RuntimeEnvironment.getApplication())
        assertTrue(await<User> { plain.getUser("alice", it) }.first is VGError)
        // That failure writes exactly one Android log entry, at ERROR level.
        assertEquals(listOf(Log.ERROR), ShadowLog.getLogsForTag(LoggerAdapter.TAG).map { it.type })
    }

    @Test
    fun `setConfig points a client at another server`() {
        val alice = signIn("alice")
        runBlocking { alice.createConversation(CreateConversationParameters("room")) }
        // The suffix gives a different server address with its own data, and a new session is
        // needed there before any call.
        alice.setConfig(VGClientConfig("$address-other"))
        runBlocking { alice.createSession(jwt("alice")) }
        assertThrows(VGError::class.java) { runBlocking { alice.getConversation("room") } }
        // The room still exists on the original address, which is where signIn connects bob.
        assertEquals("room", runBlocking { signIn("bob").getConversation("room") }.name)
    }

    @Test
    fun `a session is created, resumed, refreshed and deleted`() {
        val alice = client()
        val id = runBlocking { alice.createSession(jwt("alice")) }
        // Passing the session id back resumes that session and hands back the same id.
        assertEquals(null to id, await<String> { alice.createSession(jwt("alice"), id, it) })
        // Refreshes with a token that expires an hour from now, in epoch seconds.
        runBlocking { alice.refreshSession(jwt("alice", System.currentTimeMillis() / 1000 + 3600)) }
        assertNull(awaitError { alice.deleteSession(it) })
        // After deleteSession, calls fail.
        assertThrows(VGError::class.java) { runBlocking { alice.getUser("alice") } }
    }

    @Test
    fun `sign-in refuses malformed and expired tokens, another user's token and an unknown session`() {
        val alice = client()
        // The two tokens are a string that is not a JWT, and a token whose exp lies 10 seconds in
        // the past.
        for (token in listOf("not-a-jwt", jwt("alice", System.currentTimeMillis() / 1000 - 10))) {
            assertTrue(token, await<String> { alice.createSession(token, it) }.first is VGError)
        }
        assertThrows(VGError::class.java) { runBlocking { alice.createSession(jwt("alice"), "SES-unknown") } }
        runBlocking { alice.createSession(jwt("alice")) }
        // alice's session refuses a token issued for bob.
        assertTrue(awaitError { alice.refreshSession(jwt("bob"), it) } is VGError)
    }

    @Test
    fun `session listeners hear reconnecting, reconnection and an expired token`() {
        val alice = signIn("alice")
        val heard = mutableListOf<String>()
        // The returned function removes this listener. The reconnection listener is never removed.
        val removeReconnecting = alice.setReconnectingListener { heard += "reconnecting" }
        alice.setReconnectionListener { heard += "reconnection" }
        val server = ChatServer.at(address)
        server.stop()
        settle(alice)
        removeReconnecting()
        // With the reconnecting listener gone, only the two restarts are heard after it. This
        // gives one reconnecting entry, then two reconnection entries.
        server.start()
        server.stop()
        server.start()
        settle(alice)
        assertEquals(listOf("reconnecting", "reconnection", "reconnection"), heard)

        val bob = client()
        // Integer division truncates, so expiry falls 0.5 to 1.5 seconds ahead. For example, at
        // 10_000_700 ms the result is 10_002 s, which is 1.3 s ahead.
        val expiresAt = (System.currentTimeMillis() + 1500) / 1000
        runBlocking { bob.createSession(jwt("bob", expiresAt)) }
        val reasons = mutableListOf<SessionErrorReason>()
        bob.setSessionErrorListener { reasons += it }
        // Sleeps until 50 ms past expiry.
        Thread.sleep(expiresAt * 1000 - System.currentTimeMillis() + 50)
        assertThrows(VGError::class.java) { runBlocking { bob.getUser("bob") } }
        settle(bob)
        // The failed call leads, once settled, to exactly one TOKEN_EXPIRED.
        assertEquals(listOf(SessionErrorReason.TOKEN_EXPIRED), reasons)
    }

    @Test
    fun `conversations and users are found by id or name`() {
        val alice = signIn("alice")
        // The second argument is the display name. The conversation can then be fetched by name or
        // by id.
        val cid = runBlocking { alice.createConversation(CreateConversationParameters("room", "The Room")) }
        assertEquals(cid, runBlocking { alice.getConversation("room") }.id)
        assertEquals("The Room", await<Conversation> { alice.getConversation(cid, it) }.second?.displayName)
        val user = runBlocking { alice.getUser("alice") }
        // A user looked up by name equals the same user looked up by id.
        assertEquals(user, await<User> { alice.getUser(user.id, it) }.second)
        assertTrue(await<Conversation> { alice.getConversation("nowhere", it) }.first is VGError)
    }

    @Test
    fun `a device is registered for push and unregistered`() {
        val alice = signIn("alice")
        val device = runBlocking { alice.registerDevicePushToken("token-1") }
        // Registering the same push token again hands back the same device id.
        assertEquals(null to device, await<String> { alice.registerDevicePushToken("token-1", it) })
        val other = runBlocking { alice.registerDevicePushToken("token-2") }
        assertTrue(device != other)
        assertNull(awaitError { alice.unregisterDevicePushToken(device, it) })
        // A second unregister of the same device fails.
        assertThrows(VGError::class.java) { runBlocking { alice.unregisterDevicePushToken(device) } }
    }

    @Test
    fun `push data gives the conversation event it names`() {
        val client = client()
        val json = """{"type":"message:text","id":4,"conversation_id":"CON-9","from":"alice",""" +
            """"timestamp":"2026-12-17T10:00:00Z","body":{"text":"hello, {you}"}}"""
        // The payload is given in map-string form, with the event JSON under chat_event. Braces
        // inside the text must survive parsing.
        val text = client.parsePushConversationEvent("{priority=high, chat_event=$json}") as MessageTextEvent
        assertEquals(listOf("hello, {you}", "CON-9", "alice"), listOf(text.text, text.conversationId, text.from))
        val custom = json.replace("message:text", "custom:typing").replace("\"text\"", "\"custom_data\"")
        // Bare JSON works too. The part of the type after custom: becomes eventType.
        assertEquals("typing", (client.parsePushConversationEvent(custom) as CustomConversationEvent).eventType)
        // An unknown type yields null rather than an error.
        assertNull(client.parsePushConversationEvent(json.replace("message:text", "unknown")))
    }
}
