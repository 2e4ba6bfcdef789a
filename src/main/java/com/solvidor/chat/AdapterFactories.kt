/*
 * Builds the adapters through which chat operations report their outcome, in two families that
 * match each other operation by operation. Callback factories take the app's function of an error
 * and an optional result, and return the adapter that is invoked when the operation ends.
 * Continuation factories are extensions on a suspended caller's Continuation, and return an
 * adapter that resumes it. Each factory only constructs its adapter and keeps no state.
 * AdapterRulesTest sets out how both families treat errors and results.
 */
package com.solvidor.chat

import com.solvidor.clientcore.core.api.models.Conversation
import com.solvidor.clientcore.core.api.models.ConversationsPage
import com.solvidor.clientcore.core.api.models.EventsPage
import com.solvidor.clientcore.core.api.models.Member
import com.solvidor.clientcore.core.api.models.MembersPage
import kotlin.coroutines.Continuation

/*
 * The factories that VGChatAPIImpl calls: each xxxCallback wraps the caller's callback in that
 * operation's callback adapter, and each resumeXxx turns a continuation into that operation's
 * continuation adapter.
 */

internal fun createConversationCallback(callback: (Exception?, String?) -> Unit) = CreateConversationCallbackAdapter(callback)
/**
 * The three operations that return nothing use callbacks that take only an error: deleting a
 * conversation, leaving one and deleting an event. All the other factories hand back a result of
 * the type their callback declares.
 */
internal fun deleteConversationCallback(callback: (Exception?) -> Unit) = DeleteConversationCallbackAdapter(callback)
internal fun inviteToConversationCallback(callback: (Exception?, String?) -> Unit) = InviteToConversationCallbackAdapter(callback)
internal fun joinConversationCallback(callback: (Exception?, String?) -> Unit) = JoinConversationCallbackAdapter(callback)
internal fun leaveConversationCallback(callback: (Exception?) -> Unit) = LeaveConversationCallback(callback)
/**
 * The listing and lookup operations hand back a page of conversations, members or events, or a
 * single member. The tests use the cursors in these pages to fetch the next page.
 */
internal fun getConversationsCallback(callback: (Exception?, ConversationsPage?) -> Unit) = GetConversationsCallbackAdapter(callback)
internal fun getConversationMembersCallback(callback: (Exception?, MembersPage?) -> Unit) = GetConversationMembersCallbackAdapter(callback)
internal fun getConversationEventsCallback(callback: (Exception?, EventsPage?) -> Unit) = GetConversationEventsCallbackAdapter(callback)
internal fun getConversationMemberCallback(callback: (Exception?, Member?) -> Unit) = GetConversationMemberCallbackAdapter(callback)
/**
 * Each message kind, and also ephemeral, custom and seen events, has its own factory, even though
 * they all share the (Exception?, String?) shape. In the tests, the string that a send hands back
 * equals the stored event's timestamp.
 */
internal fun sendMessageTextEventCallback(callback: (Exception?, String?) -> Unit) = TextEventCallbackAdapter(callback)
internal fun sendMessageCustomEventCallback(callback: (Exception?, String?) -> Unit) = SendMessageCustomEventCallback(callback)
internal fun sendMessageImageEventCallback(callback: (Exception?, String?) -> Unit) = SendMessageImageEventCallback(callback)
internal fun sendMessageVideoEventCallback(callback: (Exception?, String?) -> Unit) = VideoEventCallbackAdapter(callback)
internal fun sendMessageVCardEventCallback(callback: (Exception?, String?) -> Unit) = VCardEventCallbackAdapter(callback)
internal fun sendMessageFileEventCallback(callback: (Exception?, String?) -> Unit) = SendMessageFileEventCallback(callback)
internal fun sendMessageAudioEventCallback(callback: (Exception?, String?) -> Unit) = SendMessageAudioEventCallback(callback)
internal fun sendMessageLocationEventCallback(callback: (Exception?, String?) -> Unit) = SendMessageLocationEventCallback(callback)
internal fun sendMessageTemplateEventCallback(callback: (Exception?, String?) -> Unit) = TemplateEventCallbackAdapter(callback)
internal fun sendEphemeralEventCallback(callback: (Exception?, String?) -> Unit) = SendEphemeralEventCallback(callback)
internal fun sendCustomEventCallback(callback: (Exception?, String?) -> Unit) = SendCustomEventCallback(callback)
internal fun deleteEventCallback(callback: (Exception?) -> Unit) = DeleteEventCallbackAdapter(callback)
internal fun sendMessageSeenEventCallback(callback: (Exception?, String?) -> Unit) = SendMessageSeenEventCallback(callback)

/** The adapters of the three operations that return nothing resume with null: this hands Unit on instead. */
private fun Continuation<Unit>.resumingUnit() = Continuation<Unit?>(context) { resumeWith(it.map { }) }

/**
 * Each continuation factory passes its receiver straight to the adapter, so the adapter resumes
 * the same continuation that the suspending call waits on. AdapterRulesTest requires that a
 * non-null result wins even when an error arrives with it. Only a null result resumes with the
 * error.
 */
internal fun Continuation<String>.resumeCreateConversation() = CreateConversationContinuationAdapter(this)
/**
 * This is wrapped by resumingUnit because the adapter's continuation takes Unit?. Its success
 * value, null or not, becomes Unit. A failure passes through unchanged, because Result.map only
 * changes successes.
 */
internal fun Continuation<Unit>.resumeDeleteConversation() = DeleteConversationContinuationAdapter(resumingUnit())
internal fun Continuation<String>.resumeInviteToConversation() = InviteToConversationContinuationAdapter(this)
internal fun Continuation<String>.resumeJoinConversation() = JoinConversationContinuationAdapter(this)
internal fun Continuation<Unit>.resumeLeaveConversation() = LeaveConversationResumer(resumingUnit())
internal fun Continuation<ConversationsPage>.resumeGetConversations() = GetConversationsContinuationAdapter(this)
internal fun Continuation<MembersPage>.resumeGetConversationMembers() = GetConversationMembersContinuationAdapter(this)
internal fun Continuation<EventsPage>.resumeGetConversationEvents() = GetConversationEventsContinuationAdapter(this)
internal fun Continuation<Member>.resumeGetConversationMember() = GetConversationMemberContinuationAdapter(this)
/**
 * The send factories match the callback factories above one for one, and each resumes its caller
 * with the string the send produces.
 */
internal fun Continuation<String>.resumeSendMessageTextEvent() = TextEventContinuationCallback(this)
internal fun Continuation<String>.resumeSendMessageCustomEvent() = SendMessageCustomEventResumer(this)
internal fun Continuation<String>.resumeSendMessageImageEvent() = SendMessageImageEventResumer(this)
internal fun Continuation<String>.resumeSendMessageVideoEvent() = VideoEventContinuationCallback(this)
internal fun Continuation<String>.resumeSendMessageVCardEvent() = VCardEventContinuationCallback(this)
internal fun Continuation<String>.resumeSendMessageFileEvent() = SendMessageFileEventResumer(this)
internal fun Continuation<String>.resumeSendMessageAudioEvent() = SendMessageAudioEventResumer(this)
internal fun Continuation<String>.resumeSendMessageLocationEvent() = SendMessageLocationEventResumer(this)
internal fun Continuation<String>.resumeSendMessageTemplateEvent() = TemplateEventContinuationCallback(this)
internal fun Continuation<String>.resumeSendEphemeralEvent() = SendEphemeralEventResumer(this)
internal fun Continuation<String>.resumeSendCustomEvent() = SendCustomEventResumer(this)
/**
 * This is the same Unit wrapping. The three Unit factories are the only callers of resumingUnit.
 */
internal fun Continuation<Unit>.resumeDeleteEvent() = DeleteEventContinuationAdapter(resumingUnit())
internal fun Continuation<String>.resumeSendMessageSeenEvent() = SendMessageSeenEventResumer(this)
/**
 * AdapterRulesTest requires this adapter to resume with an InternalError when it gets neither an
 * error nor a conversation, instead of resuming with null.
 */
internal fun Continuation<Conversation>.resumeUpdateConversation() = ConversationContinuationCallback(this)
