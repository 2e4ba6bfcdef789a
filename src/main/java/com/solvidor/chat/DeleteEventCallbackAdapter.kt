package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError

internal class DeleteEventCallbackAdapter(
    private val callback: (error: Exception?) -> Unit
): (Exception?) -> Unit {
    override fun invoke(error: Exception?) {
        // Only SolvidorError is wrapped in VGError; null and other exceptions are forwarded
        // unchanged.
        val err = when (error) {
            is SolvidorError -> VGError(error)
            else -> error
        }
        callback.invoke(err)
    }
}
