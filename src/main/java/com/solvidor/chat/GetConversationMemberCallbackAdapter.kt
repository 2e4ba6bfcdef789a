package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError
import com.solvidor.clientcore.core.api.models.Member

internal class GetConversationMemberCallbackAdapter(
    private val callback: (error: Exception?, member: Member?) -> Unit
): (Exception?, Member?) -> Unit {
    override fun invoke(error: Exception?, member: Member?) {
        // SolvidorError is wrapped as VGError; the member is forwarded unchanged, even when an error
        // is present.
        val err = when (error) {
            is SolvidorError -> VGError(error)
            else -> error
        }
        callback.invoke(err, member)
    }
}
