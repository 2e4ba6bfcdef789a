package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError

internal class DeleteConversationCallbackAdapter(
    private val callback: (error: Exception?) -> Unit
): (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        // SolvidorError becomes VGError; any other exception, or null for success, is forwarded
        // unchanged.
        val err = when (e) {
            is SolvidorError -> VGError(e)
            else -> e
        }
        callback.invoke(err)
    }
}
