package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError

internal class CreateConversationCallbackAdapter(
    private val callback: (error: Exception?, cid: String?) -> Unit
): (Exception?, String?) -> Unit {
    override fun invoke(e: Exception?, cid: String?) {
        // Only SolvidorError is wrapped in VGError; null and other exceptions pass through
        // unchanged.
        val err = when (e) {
            is SolvidorError -> VGError(e)
            else -> e
        }
        callback.invoke(err, cid)
    }
}
