// Stand-in for the maker's clientcore library (see README, "Stand-ins"): conversations, members, users,
// the parameters of the listing calls and their pages.
package com.solvidor.clientcore.core.api.models

data class User(val id: String, val name: String)

enum class MemberState { INVITED, JOINED, LEFT }

data class Member(val id: String, val user: User, val state: MemberState)

/** [customData] is null in a listing that did not ask for it. */
data class Conversation(val id: String, val name: String, val displayName: String?, val customData: String?)

enum class PresentingOrder { ASC, DESC }

/** What a conversation listing is sorted by: creation or last update. */
enum class OrderBy { CREATED, UPDATED }

/** With no name, the conversation is named by its id. */
data class CreateConversationParameters(val name: String? = null, val displayName: String? = null)

/** Each value that is not null replaces the conversation's own. */
data class UpdateConversationParameters(
    val name: String? = null,
    val displayName: String? = null,
    val customData: String? = null,
)

data class GetConversationsParameters(
    val order: PresentingOrder? = null,
    val pageSize: Int? = null,
    val cursor: String? = null,
    val includeCustomData: Boolean = false,
    val orderBy: OrderBy? = null,
)

data class GetConversationMembersParameters(
    val order: PresentingOrder? = null,
    val pageSize: Int? = null,
    val cursor: String? = null,
)

/** [eventFilter] keeps the listed event types; [startId] starts the listing at that event id. */
data class GetConversationEventsParameters(
    val order: PresentingOrder? = null,
    val pageSize: Int? = null,
    val cursor: String? = null,
    val eventFilter: List<String>? = null,
    val includeDeletedEvents: Boolean = false,
    val startId: Int? = null,
)

/** A cursor is null at the end it points past. */
data class ConversationsPage(val conversations: List<Conversation>, val nextCursor: String?, val previousCursor: String?)

data class MembersPage(val members: List<Member>, val nextCursor: String?, val previousCursor: String?)

data class EventsPage(val events: List<ConversationEvent>, val nextCursor: String?, val previousCursor: String?)
