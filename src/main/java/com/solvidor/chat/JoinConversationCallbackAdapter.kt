package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError

internal class JoinConversationCallbackAdapter(
    private val callback: (error: Exception?, mid: String?) -> Unit
): (Exception?, String?) -> Unit {
    override fun invoke(e: Exception?, mid: String?) {
        // Only SolvidorError is wrapped in VGError; the member id is forwarded exactly as received.
        val err = when (e) {
            is SolvidorError -> VGError(e)
            else -> e
        }
        callback.invoke(err, mid)
    }
}
