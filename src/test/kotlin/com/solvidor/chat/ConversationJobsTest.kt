/*
 * Tests ChatClient's conversation operations end to end, with each test working on its own server
 * address. It covers creation through parameters or through the deprecated name and display-name
 * overload, partial updates and deletion. It also covers listing the signed-in user's
 * conversations by page and order, invitations, joining and leaving with the events they record,
 * and fetching or listing members.
 */
package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.models.Conversation
import com.solvidor.clientcore.core.api.models.ConversationsPage
import com.solvidor.clientcore.core.api.models.CreateConversationParameters
import com.solvidor.clientcore.core.api.models.GetConversationEventsParameters
import com.solvidor.clientcore.core.api.models.GetConversationMembersParameters
import com.solvidor.clientcore.core.api.models.GetConversationsParameters
import com.solvidor.clientcore.core.api.models.Member
import com.solvidor.clientcore.core.api.models.MemberState
import com.solvidor.clientcore.core.api.models.MembersPage
import com.solvidor.clientcore.core.api.models.OrderBy
import com.solvidor.clientcore.core.api.models.PresentingOrder
import com.solvidor.clientcore.core.api.models.UpdateConversationParameters
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Silences warnings for the deprecated positional overloads called below.
 */
@Suppress("DEPRECATION")
class ConversationJobsTest : ChatTest() {
    @Test
    fun `a conversation is created from parameters or from the deprecated name and display name`() {
        val alice = signIn("alice")
        // Takes the name, then the display name: the same pair that the deprecated overload takes
        // positionally.
        val first = runBlocking { alice.createConversation(CreateConversationParameters("one", "One")) }
        val (_, second) = await<String> { alice.createConversation("two", "Two", it) }
        val made = runBlocking { listOf(alice.getConversation(first), alice.getConversation(second!!)) }
        assertEquals(listOf("one" to "One", "two" to "Two"), made.map { it.name to it.displayName })
        // Names are unique, so creating "one" a second time fails.
        assertTrue(await<String> { alice.createConversation(CreateConversationParameters("one"), it) }.first is VGError)
    }

    @Test
    fun `a conversation is updated`() {
        val alice = signIn("alice")
        val cid = runBlocking { alice.createConversation(CreateConversationParameters("old")) }
        val renamed = runBlocking { alice.updateConversation(cid, UpdateConversationParameters("new", "New")) }
        // The Conversation fields are, in order, the id, name, display name and custom data.
        assertEquals(Conversation(cid, "new", "New", null), renamed)
        // The conversation is looked up by its new name. An update that gives only custom data
        // keeps the name and display name.
        val (_, withData) = await<Conversation> { alice.updateConversation("new", UpdateConversationParameters(customData = "{}"), it) }
        assertEquals(Conversation(cid, "new", "New", "{}"), withData)
        // The old name no longer resolves, so the callback gets an error and no conversation.
        val (error, none) = await<Conversation> { alice.updateConversation("old", UpdateConversationParameters("x"), it) }
        assertNotNull(error)
        assertNull(none)
    }

    @Test
    fun `a conversation is deleted`() {
        val alice = signIn("alice")
        val gone = runBlocking { alice.createConversation(CreateConversationParameters("gone")) }
        runBlocking { alice.createConversation(CreateConversationParameters("kept")) }
        // Deleting one conversation leaves the other in place. Deleting the same one twice fails.
        assertNull(awaitError { alice.deleteConversation(gone, it) })
        assertThrows(VGError::class.java) { runBlocking { alice.getConversation(gone) } }
        assertEquals("kept", runBlocking { alice.getConversation("kept") }.name)
        assertThrows(VGError::class.java) { runBlocking { alice.deleteConversation(gone) } }
    }

    @Test
    fun `my conversations are listed paged and ordered, with custom data when asked`() {
        val alice = signIn("alice")
        // alice creates and joins each of these, so all three belong in her list. bob's
        // conversation below must not appear in it.
        val ids = listOf("a", "b", "c").map { joinedConversation(alice, it) }
        runBlocking { alice.updateConversation(ids[0], UpdateConversationParameters(customData = "pinned")) }
        runBlocking { signIn("bob").createConversation(CreateConversationParameters("not mine")) }

        val first = runBlocking { alice.getConversations(GetConversationsParameters(pageSize = 2)) }
        // Custom data is left out unless asked for, so a's "pinned" shows as null here. The first
        // page has no previous cursor.
        assertEquals(listOf("a" to null, "b" to null), first.conversations.map { it.name to it.customData })
        assertNull(first.previousCursor)
        val second = runBlocking { alice.getConversations(GetConversationsParameters(pageSize = 2, cursor = first.nextCursor)) }
        assertEquals(listOf("c"), second.conversations.map { it.name })
        // The third conversation ends the list, so there is no next cursor.
        assertNull(second.nextCursor)
        // The positional form asks for descending order, page size 3, no cursor, custom data
        // included and ordering by update. a was updated last, so it comes first, followed by c
        // and b in reverse creation order.
        val (_, byUpdate) = await<ConversationsPage> { alice.getConversations(PresentingOrder.DESC, 3, null, true, OrderBy.UPDATED, it) }
        assertEquals(listOf("a" to "pinned", "c" to null, "b" to null), byUpdate!!.conversations.map { it.name to it.customData })
    }

    @Test
    fun `a user is invited, joins and leaves, each adding an event`() {
        val alice = signIn("alice")
        val bob = signIn("bob")
        val cid = joinedConversation(alice, "room")
        // The string that invite returns is bob's member id, and bob's later join returns the same
        // id.
        val invited = runBlocking { alice.inviteToConversation(cid, "bob") }
        assertEquals(MemberState.INVITED, runBlocking { alice.getConversationMember(cid, invited) }.state)
        assertEquals(null to invited, await<String> { bob.joinConversation(cid, it) })
        assertNull(awaitError { bob.leaveConversation(cid, it) })
        assertEquals(MemberState.LEFT, runBlocking { alice.getConversationMember(cid, invited) }.state)
        val types = runBlocking { alice.getConversationEvents(cid, GetConversationEventsParameters()) }.events.map { it.type }
        // alice's join from joinedConversation comes first, then the invite, bob's join and bob's
        // leave.
        assertEquals(listOf("member:joined", "member:invited", "member:joined", "member:left"), types)
        // An unknown user cannot be invited.
        assertThrows(VGError::class.java) { runBlocking { alice.inviteToConversation(cid, "nobody") } }
    }

    @Test
    fun `one member is fetched and members are listed paged`() {
        val alice = signIn("alice")
        val cid = joinedConversation(alice, "room")
        signIn("bob").let { runBlocking { it.joinConversation(cid) } }
        // With page size 1, only alice is shown, because she joined first.
        val page = runBlocking { alice.getConversationMembers(cid, GetConversationMembersParameters(pageSize = 1)) }
        assertEquals(listOf("alice"), page.members.map { it.user.name })
        val (_, member) = await<Member> { alice.getConversationMember(cid, page.members[0].id, it) }
        assertEquals(MemberState.JOINED, member?.state)
        // Descending order with room for both members reverses the order and leaves no next
        // cursor.
        val (_, reversed) = await<MembersPage> { alice.getConversationMembers(cid, PresentingOrder.DESC, 2, null, it) }
        assertEquals(listOf("bob", "alice"), reversed!!.members.map { it.user.name })
        assertNull(reversed.nextCursor)
        // An unknown member id fails.
        assertThrows(VGError::class.java) { runBlocking { alice.getConversationMember(cid, "MEM-unknown") } }
    }
}
