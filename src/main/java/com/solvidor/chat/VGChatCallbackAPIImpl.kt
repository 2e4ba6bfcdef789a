/*
 * Receives conversation events from the chat client as its listener and passes each one to the
 * registered user listeners through the callback handler.
 */
package com.solvidor.chat

import com.solvidor.android_core.CallbackHandler
import com.solvidor.android_core.addListener
import com.solvidor.clientcore.core.api.ChatClientListener
import com.solvidor.clientcore.core.api.models.ConversationEvent

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService

class VGChatCallbackAPIImpl(
    private val userCallbackHandler: CallbackHandler,
    private val executor: ExecutorService
) : ChatClientListener, VGChatCallbackAPI {

    /**
     * A copy-on-write list gives iterators a snapshot, so adding or removing listeners does not
     * disturb an iteration already in progress.
     */
    private var onConversationEventListeners = CopyOnWriteArrayList<(ConversationEvent) -> Unit>()

    override fun setOnConversationEventListener(listener: (ConversationEvent) -> Unit): () -> Unit {
        // The returned function comes from addListener and unregisters only this listener.
        return onConversationEventListeners.addListener(listener)
    }

    override fun onConversationEvent(event: ConversationEvent) {
        // The handler receives the whole list, and the lambda calls each listener with the same
        // event.
        userCallbackHandler.execute(onConversationEventListeners) { it(event) }
    }
}
