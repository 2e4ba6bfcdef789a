package com.solvidor.chat

import com.solvidor.android_core.VGError
import com.solvidor.clientcore.core.api.errors.SolvidorError
import com.solvidor.clientcore.core.api.models.MembersPage

internal class GetConversationMembersCallbackAdapter(
    private val callback: (error: Exception?, membersPage: MembersPage?) -> Unit
): (Exception?, MembersPage?) -> Unit {
    override fun invoke(e: Exception?, page: MembersPage?) {
        // SolvidorError is wrapped as VGError; other exceptions, null and the page itself pass
        // through unchanged.
        val err = when (e) {
            is SolvidorError -> VGError(e)
            else -> e
        }
        callback.invoke(err, page)
    }
}
