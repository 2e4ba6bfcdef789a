package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError

/**
 * Hands core errors to the user callback as VGError; all other values pass through unchanged.
 */
internal class VCardEventCallbackAdapter(
    private val callback: (error: Exception?, timestamp: String?) -> Unit
) : (Exception?, String?) -> Unit {

    override fun invoke(error: Exception?, timestamp: String?) {
        // Only SolvidorError is wrapped; other exceptions and null are forwarded as given.
        val err = if (error is SolvidorError) VGError(error) else error
        callback(err, timestamp)
    }
}
