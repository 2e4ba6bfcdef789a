package com.solvidor.chat

import com.solvidor.clientcore.core.api.models.ConversationEvent

/**
 * Callback-based surface for conversation events, implemented by VGChatCallbackAPIImpl.
 */
interface VGChatCallbackAPI {

    /**
     * Registers a listener to receive conversation events.
     *
     * @param listener The callback function that will receive the [ConversationEvent].
     * @return A function that, when called, will unregister this specific listener.
     */
    @Suppress("Unused")
    fun setOnConversationEventListener(listener: (ConversationEvent) -> Unit): () -> Unit
}
