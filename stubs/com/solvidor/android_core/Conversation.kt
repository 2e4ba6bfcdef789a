// Stand-in for the maker's android_core library (see README, "Stand-ins"): conversation and user lookup.
package com.solvidor.android_core

import com.solvidor.clientcore.core.CoreClient
import com.solvidor.clientcore.core.api.models.Conversation
import com.solvidor.clientcore.core.api.models.User
import java.util.concurrent.ExecutorService
import kotlin.coroutines.suspendCoroutine

interface VGConversationAPI {
    suspend fun getConversation(conversationIdOrName: String): Conversation
    fun getConversation(conversationIdOrName: String, callback: (Exception?, Conversation?) -> Unit)
    suspend fun getUser(userIdOrName: String): User
    fun getUser(userIdOrName: String, callback: (Exception?, User?) -> Unit)
}

class VGConversationAPIImpl(private val core: CoreClient, private val executor: ExecutorService) : VGConversationAPI {
    override suspend fun getConversation(conversationIdOrName: String): Conversation =
        suspendCoroutine { getConversation(conversationIdOrName, it.resumer()) }

    override fun getConversation(conversationIdOrName: String, callback: (Exception?, Conversation?) -> Unit) {
        executor.submit { core.getConversation(conversationIdOrName, callback.withVGError()) }
    }

    override suspend fun getUser(userIdOrName: String): User = suspendCoroutine { getUser(userIdOrName, it.resumer()) }

    override fun getUser(userIdOrName: String, callback: (Exception?, User?) -> Unit) {
        executor.submit { core.getUser(userIdOrName, callback.withVGError()) }
    }
}
