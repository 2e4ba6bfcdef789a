package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError
import com.solvidor.clientcore.core.api.models.ConversationsPage

internal class GetConversationsCallbackAdapter(
    private val callback: (error: Exception?, conversationsPage: ConversationsPage?) -> Unit
): (Exception?, ConversationsPage?) -> Unit {
    override fun invoke(e: Exception?, page: ConversationsPage?) {
        // SolvidorError is wrapped as VGError; other exceptions, null and the page itself pass
        // through unchanged.
        val err = when (e) {
            is SolvidorError -> VGError(e)
            else -> e
        }
        callback.invoke(err, page)
    }
}
