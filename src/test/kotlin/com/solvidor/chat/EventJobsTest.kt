/*
 * Tests ChatClient's event operations end to end. It covers sending each message kind and reading
 * its payload back, the order and threads of callback sends, and seen markers. It also covers
 * stored custom events versus ephemeral ones that are only delivered, paging and filtering of
 * event lists, deleting events and live delivery to the event listener. Event ids count up from 1,
 * which is the owner's join in joinedConversation, so the first message in a new conversation gets
 * id 2. The string a send returns is checked against the timestamp of the stored or delivered
 * event.
 */
package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.models.ConversationEvent
import com.solvidor.clientcore.core.api.models.CustomConversationEvent
import com.solvidor.clientcore.core.api.models.EphemeralConversationEvent
import com.solvidor.clientcore.core.api.models.EventsPage
import com.solvidor.clientcore.core.api.models.GetConversationEventsParameters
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
import com.solvidor.clientcore.core.api.models.PresentingOrder
import com.solvidor.clientcore.server.ChatServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URL
import java.util.concurrent.CountDownLatch

/**
 * Silences warnings for the deprecated overloads called below.
 */
@Suppress("DEPRECATION")
class EventJobsTest : ChatTest() {
    /**
     * Lists a conversation's events synchronously. The default parameters give the plain listing
     * in ascending id order.
     */
    private fun ChatClient.events(cid: String, parameters: GetConversationEventsParameters = GetConversationEventsParameters()) =
        runBlocking { getConversationEvents(cid, parameters) }.events

    @Test
    fun `every kind of message is sent and listed with its payload`() {
        val alice = signIn("alice")
        val cid = joinedConversation(alice, "room")
        val location = MessageLocationEvent.Location(51.5, -0.12)
        val template = MessageTemplateEvent.TemplateObject("greeting", listOf("Bob"))
        val whatsapp = MessageTemplateEvent.WhatsappObject("deterministic", "en_GB")
        // stamp is the block's last value, which is the result of the location send.
        val stamp = runBlocking {
            alice.sendMessageTextEvent(cid, "hi")
            alice.sendMessageCustomEvent(cid, """{"k":1}""")
            alice.sendMessageImageEvent(cid, URL("https://example.com/a.png"))
            alice.sendMessageVideoEvent(cid, URL("https://example.com/a.mp4"))
            alice.sendMessageVCardEvent(cid, URL("https://example.com/a.vcf"))
            alice.sendMessageFileEvent(cid, URL("https://example.com/a.pdf"))
            alice.sendMessageAudioEvent(cid, URL("https://example.com/a.mp3"))
            alice.sendMessageLocationEvent(cid, location)
        }
        val (_, last) = await<String> { alice.sendMessageTemplateEvent(cid, template, whatsapp, it) }
        // drop(1) skips alice's own join event, leaving one payload per send, in send order.
        val payloads = alice.events(cid).drop(1).map {
            when (it) {
                is MessageTextEvent -> it.text
                is MessageCustomEvent -> it.customData
                is MessageImageEvent -> it.imageUrl
                is MessageVideoEvent -> it.videoUrl
                is MessageVCardEvent -> it.vCardUrl
                is MessageFileEvent -> it.fileUrl
                is MessageAudioEvent -> it.audioUrl
                is MessageLocationEvent -> it.location
                is MessageTemplateEvent -> it.template to it.whatsapp
                else -> it.type
            }
        }
        assertEquals(
            listOf(
                "hi", """{"k":1}""", "https://example.com/a.png", "https://example.com/a.mp4", "https://example.com/a.vcf",
                "https://example.com/a.pdf", "https://example.com/a.mp3", location, template to whatsapp,
            ),
            payloads,
        )
        // The two returned strings equal the timestamps of the last two stored events.
        assertEquals(listOf(stamp, last), alice.events(cid).takeLast(2).map { it.timestamp })
        val bob = signIn("bob")
        // bob is signed in but has not joined, so his send is refused.
        assertTrue(await<String> { bob.sendMessageTextEvent(cid, "not joined", it) }.first is VGError)
    }

    @Test
    fun `callback sends run on the executor, in call order`() {
        val alice = signIn("alice")
        val cid = joinedConversation(alice, "room")
        // The caller thread is remembered so the callbacks can show they ran on another thread.
        val caller = Thread.currentThread()
        val threads = mutableListOf<Thread>()
        val sends = listOf<((Exception?, String?) -> Unit) -> Unit>(
            { alice.sendMessageTextEvent(cid, "first", it) },
            { alice.sendMessageVideoEvent(cid, URL("https://example.com/v.mp4"), it) },
            { alice.sendMessageVCardEvent(cid, URL("https://example.com/c.vcf"), it) },
            { alice.sendMessageFileEvent(cid, URL("https://example.com/f.pdf"), it) },
        )
        // While this thread holds the server, only a send that skips the executor can get through.
        val done = synchronized(ChatServer.at(address)) {
            // Every send starts while the lock is held. Because the lock is reentrant, a send done
            // on this thread would not wait, while sends on the executor block until the lock is
            // released. Only the latches are created inside the lock, because awaiting them here
            // would wait on sends that are themselves waiting for the lock.
            sends.map { send -> CountDownLatch(1).also { latch -> send { _, _ -> threads += Thread.currentThread(); latch.countDown() } } }
        }
        // Waits outside the lock, where the queued sends can reach the server.
        done.forEach { it.await() }
        assertTrue(threads.none { it == caller })
        val types = alice.events(cid).drop(1).map { it.type }
        // The events are stored in the order the sends were called.
        assertEquals(listOf("message:text", "message:video", "message:vcard", "message:file"), types)
    }

    @Test
    fun `a message is marked seen`() {
        val alice = signIn("alice")
        val bob = signIn("bob")
        val cid = joinedConversation(alice, "room")
        runBlocking { bob.joinConversation(cid); alice.sendMessageTextEvent(cid, "hi") }
        // Event 3 is alice's "hi", which follows alice's and bob's joins. The result is the seen
        // event's timestamp.
        val stamp = runBlocking { bob.sendMessageSeenEvent(3, cid) }
        val seen = alice.events(cid).last() as MessageSeenEvent
        assertEquals(listOf(3, "bob", stamp), listOf(seen.seenEventId, seen.from, seen.timestamp))
        // Event 2 is bob's join, not a message, and marking it seen is refused.
        assertTrue(await<String> { bob.sendMessageSeenEvent(2, cid, it) }.first is VGError)
    }

    @Test
    fun `a custom event is stored and an ephemeral one only delivered`() {
        val alice = signIn("alice")
        val bob = signIn("bob")
        val cid = joinedConversation(alice, "room")
        runBlocking { bob.joinConversation(cid) }
        val heard = mutableListOf<ConversationEvent>()
        bob.setOnConversationEventListener { heard += it }
        runBlocking { alice.sendCustomEvent(cid, "typing", "on") }
        val (_, stamp) = await<String> { alice.sendEphemeralEvent(cid, "wave", it) }
        // Runs the queued delivery so the ephemeral event has reached bob's listener before it is
        // read.
        settle(bob)
        val ephemeral = heard.last() as EphemeralConversationEvent
        assertEquals(listOf("wave", stamp), listOf(ephemeral.customData, ephemeral.timestamp))
        // The ephemeral event is not stored. The last stored event is the custom one, typed
        // custom:typing, with its event type split out.
        val custom = alice.events(cid).last() as CustomConversationEvent
        assertEquals(listOf("custom:typing", "typing", "on"), listOf(custom.type, custom.eventType, custom.customData))
        // carol never joined, so her ephemeral send fails.
        assertThrows(VGError::class.java) { runBlocking { signIn("carol").sendEphemeralEvent(cid, "x") } }
    }

    @Test
    fun `events are listed paged, ordered, filtered and from an id`() {
        val alice = signIn("alice")
        val cid = joinedConversation(alice, "room")
        // The ids are 1 for the join, 2 to 4 for the texts a, b and c, and 5 for the custom event.
        runBlocking { listOf("a", "b", "c").forEach { alice.sendMessageTextEvent(cid, it) }; alice.sendCustomEvent(cid, "t", "d") }
        val first = runBlocking { alice.getConversationEvents(cid, GetConversationEventsParameters(pageSize = 2)) }
        // The first page's next cursor continues with 3 and 4.
        val next = alice.events(cid, GetConversationEventsParameters(pageSize = 2, cursor = first.nextCursor))
        assertEquals(listOf(1, 2, 3, 4), (first.events + next).map { it.id })
        // Descending from the newest, two at a time, gives 5, then 4.
        assertEquals(listOf(5, 4), alice.events(cid, GetConversationEventsParameters(PresentingOrder.DESC, 2)).map { it.id })
        // Only text events from id 3 on: 3 and 4, because text 2 comes before the start.
        val texts = alice.events(cid, GetConversationEventsParameters(eventFilter = listOf("message:text"), startId = 3))
        assertEquals(listOf(3, 4), texts.map { it.id })
        // The positional overload with the same filter and start 3 gives the same ids.
        val (_, old) = await<EventsPage> { alice.getConversationEvents(cid, null, 2, null, arrayOf("message:text"), false, 3, it) }
        assertEquals(listOf(3, 4), old!!.events.map { it.id })
        // No filter, ascending from id 2, two per page: 2 and 3.
        assertEquals(listOf(2, 3), runBlocking { alice.getConversationEvents(cid, PresentingOrder.ASC, 2, null, null, false, 2) }.events.map { it.id })
        // A cursor the server never issued is refused.
        assertThrows(VGError::class.java) { runBlocking { alice.getConversationEvents(cid, GetConversationEventsParameters(cursor = "?")) } }
    }

    @Test
    fun `an event is deleted by its sender only`() {
        val alice = signIn("alice")
        val cid = joinedConversation(alice, "room")
        runBlocking { alice.sendMessageTextEvent(cid, "oops"); alice.sendMessageTextEvent(cid, "fine") }
        // Event 2 is "oops", and deleting it hides it from the plain list.
        assertNull(awaitError { alice.deleteEvent(2, cid, it) })
        assertEquals(listOf(1, 3), alice.events(cid).map { it.id })
        // Deleted events still come back when they are asked for.
        assertEquals(listOf(1, 2, 3), alice.events(cid, GetConversationEventsParameters(includeDeletedEvents = true)).map { it.id })
        val bob = signIn("bob")
        runBlocking { bob.joinConversation(cid) }
        // bob is a member but not the sender of event 3, so he cannot delete it.
        assertThrows(VGError::class.java) { runBlocking { bob.deleteEvent(3, cid) } }
    }

    @Test
    fun `new events reach the listener until it is removed`() {
        val alice = signIn("alice")
        val bob = signIn("bob")
        val cid = joinedConversation(alice, "room")
        runBlocking { bob.joinConversation(cid) }
        // Lets bob's own join finish before the listener exists, so the listener does not hear it.
        settle(bob)
        val heard = mutableListOf<String>()
        // Text events record their text, and other events record their type. The returned function
        // removes the listener.
        val remove = bob.setOnConversationEventListener { heard += (it as? MessageTextEvent)?.text ?: it.type }
        runBlocking { alice.sendMessageTextEvent(cid, "hello") }
        // Delivers "hello" before the listener is removed.
        settle(bob)
        remove()
        runBlocking { alice.sendMessageTextEvent(cid, "bye") }
        settle(bob)
        // Only "hello" is heard, because "bye" was sent after removal.
        assertEquals(listOf("hello"), heard)
    }
}
