package com.solvidor.chat

import android.os.Looper
import com.solvidor.android_core.VGClientInitConfig
import com.solvidor.clientcore.core.api.models.CreateConversationParameters
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Each test talks to a stand-in server of its own address, as apps do through ChatClient. */
@RunWith(RobolectricTestRunner::class)
abstract class ChatTest {
    protected val address = "test://server-${servers.incrementAndGet()}"

    protected fun client(config: VGClientInitConfig = VGClientInitConfig(serverUrl = address)) =
        ChatClient.createClient(RuntimeEnvironment.getApplication(), config)

    protected fun signIn(user: String) = client().also { runBlocking { it.createSession(jwt(user)) } }

    /** A conversation that [owner] creates and joins. */
    protected fun joinedConversation(owner: ChatClient, name: String) = runBlocking {
        owner.createConversation(CreateConversationParameters(name)).also { owner.joinConversation(it) }
    }

    /** Runs what each client's executor holds so far, then what reached the main looper. */
    protected fun settle(vararg clients: ChatClient) {
        clients.forEach { c -> await<Any> { callback -> c.getUser("-") { e, u -> callback(e, u) } } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        private val servers = AtomicInteger()

        /** A JWT of [user]; its signature is not checked. */
        fun jwt(user: String, expiresAtSeconds: Long? = null): String {
            val claims = JSONObject().put("sub", user)
            expiresAtSeconds?.let { claims.put("exp", it) }
            val encoder = Base64.getUrlEncoder().withoutPadding()
            return listOf("""{"alg":"none"}""", claims.toString())
                .joinToString(".") { encoder.encodeToString(it.toByteArray()) } + ".signature"
        }

        /** What a callback form hands its callback. */
        fun <T> await(call: ((Exception?, T?) -> Unit) -> Unit): Pair<Exception?, T?> {
            val done = CountDownLatch(1)
            var answer: Pair<Exception?, T?>? = null
            call { e, result -> answer = e to result; done.countDown() }
            assertTrue("no callback", done.await(5, TimeUnit.SECONDS))
            return answer!!
        }

        fun awaitError(call: ((Exception?) -> Unit) -> Unit) = await<Unit> { cb -> call { cb(it, null) } }.first
    }
}
