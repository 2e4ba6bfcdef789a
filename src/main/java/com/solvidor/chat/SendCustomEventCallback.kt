package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError

/**
 * A callback adapter that is invoked when the send custom event operation completes.
 * Ensures proper error mapping.
 *
 * @property callback The original callback supplied by the caller.
 */
internal class SendCustomEventCallback(
    val callback: (Exception?, String?) -> Unit
) : (Exception?, String?) -> Unit {

    /**
     * Invoked when the operation completes, mapping SolvidorErrors to VGError.
     *
     * @param error The Exception if the operation failed.
     * @param timestamp The timestamp of the custom event.
     */
    override fun invoke(error: Exception?, timestamp: String?) {
        // Only a SolvidorError becomes a VGError; other exceptions and null pass through as is, and
        // the timestamp is forwarded whether or not an error occurred.
        callback(if (error is SolvidorError) VGError(error) else error, timestamp)
    }
}
