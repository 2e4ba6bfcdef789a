package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError

/**
 * A callback adapter that is invoked when the leave conversation operation completes.
 * Ensures proper error mapping.
 *
 * @property callback The original callback supplied by the caller.
 */
internal class LeaveConversationCallback(
    val callback: (Exception?) -> Unit
) : (Exception?) -> Unit {

    /**
     * Invoked when the operation completes, mapping SolvidorErrors to VGError.
     *
     * @param e The Exception if the operation failed.
     */
    override fun invoke(e: Exception?) {
        // Only a SolvidorError is wrapped in VGError; any other exception, and null on success,
        // reaches the caller unchanged.
        callback(if (e is SolvidorError) VGError(e) else e)
    }
}
