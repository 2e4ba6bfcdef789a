// Stand-in for the maker's android_core library (see README, "Stand-ins"): sessions and their listeners.
package com.solvidor.android_core

import com.solvidor.clientcore.core.CoreClient
import com.solvidor.clientcore.core.api.SessionErrorReason
import com.solvidor.clientcore.core.api.SessionListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import kotlin.coroutines.suspendCoroutine

interface VGSessionAPI {
    /** Signs in with [token] and returns the new session's id. */
    suspend fun createSession(token: String): String
    fun createSession(token: String, callback: (Exception?, String?) -> Unit)
    /** With a [sessionId], resumes that session of the token's user. */
    suspend fun createSession(token: String, sessionId: String?): String
    fun createSession(token: String, sessionId: String?, callback: (Exception?, String?) -> Unit)
    suspend fun deleteSession()
    fun deleteSession(callback: (Exception?) -> Unit)
    /** Gives the session a new token of the same user. */
    suspend fun refreshSession(token: String)
    fun refreshSession(token: String, callback: (Exception?) -> Unit)
}

class VGSessionImpl(private val core: CoreClient, private val executor: ExecutorService) : VGSessionAPI {
    override suspend fun createSession(token: String) = createSession(token, null)

    override fun createSession(token: String, callback: (Exception?, String?) -> Unit) =
        createSession(token, null, callback)

    override suspend fun createSession(token: String, sessionId: String?): String =
        suspendCoroutine { createSession(token, sessionId, it.resumer()) }

    override fun createSession(token: String, sessionId: String?, callback: (Exception?, String?) -> Unit) {
        executor.submit { core.createSession(token, sessionId, callback.withVGError()) }
    }

    override suspend fun deleteSession() = suspendCoroutine { deleteSession(it.unitResumer()) }

    override fun deleteSession(callback: (Exception?) -> Unit) {
        executor.submit { core.deleteSession(callback.withVGError()) }
    }

    override suspend fun refreshSession(token: String) = suspendCoroutine { refreshSession(token, it.unitResumer()) }

    override fun refreshSession(token: String, callback: (Exception?) -> Unit) {
        executor.submit { core.refreshSession(token, callback.withVGError()) }
    }
}

interface VGSessionListenerAPI {
    /** Each setter returns the function that removes its listener. */
    fun setReconnectingListener(fn: () -> Unit): () -> Unit
    fun setReconnectionListener(fn: () -> Unit): () -> Unit
    fun setSessionErrorListener(fn: (SessionErrorReason) -> Unit): () -> Unit
}

/** Hands what the core hears of the session to the app's listeners, through [callbackHandler]. */
class VGSessionListenerAPIImpl(
    private val callbackHandler: CallbackHandler,
    private val executor: ExecutorService,
) : VGSessionListenerAPI, SessionListener {
    private val reconnectingListeners = CopyOnWriteArrayList<() -> Unit>()
    private val reconnectionListeners = CopyOnWriteArrayList<() -> Unit>()
    private val sessionErrorListeners = CopyOnWriteArrayList<(SessionErrorReason) -> Unit>()

    override fun setReconnectingListener(fn: () -> Unit) = reconnectingListeners.addListener(fn)

    override fun setReconnectionListener(fn: () -> Unit) = reconnectionListeners.addListener(fn)

    override fun setSessionErrorListener(fn: (SessionErrorReason) -> Unit) = sessionErrorListeners.addListener(fn)

    override fun onReconnecting() = callbackHandler.execute(reconnectingListeners) { it() }

    override fun onReconnection() = callbackHandler.execute(reconnectionListeners) { it() }

    override fun onSessionError(reason: SessionErrorReason) = callbackHandler.execute(sessionErrorListeners) { it(reason) }
}
