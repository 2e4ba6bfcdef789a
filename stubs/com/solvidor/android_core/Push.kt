// Stand-in for the maker's android_core library (see README, "Stand-ins"): push devices and push data.
package com.solvidor.android_core

import android.content.Context
import com.solvidor.clientcore.core.CoreClient
import org.json.JSONTokener
import java.util.concurrent.ExecutorService
import kotlin.coroutines.suspendCoroutine

/** The key of the event JSON in a push message's data map. */
private const val PUSH_EVENT_KEY = "chat_event"

/**
 * The event JSON out of push data: the string form of the push message's data map
 * (`{chat_event={...}, ...}`), or bare JSON, which is returned as it is.
 */
fun extractJsonFromPushData(data: String): String {
    val key = Regex("(^\\{|, )$PUSH_EVENT_KEY=").find(data) ?: return data
    return runCatching { JSONTokener(data.substring(key.range.last + 1)).nextValue().toString() }.getOrDefault(data)
}

/** Members that the SDK's entry class offers without a client; none yet. */
interface VGPushStaticAPI

interface VGPushAPI {
    /** Registers this app's [pushToken] for the signed-in user and returns the device id. */
    suspend fun registerDevicePushToken(pushToken: String): String
    fun registerDevicePushToken(pushToken: String, callback: (Exception?, String?) -> Unit)
    suspend fun unregisterDevicePushToken(deviceId: String)
    fun unregisterDevicePushToken(deviceId: String, callback: (Exception?) -> Unit)
}

class VGPushAPIImpl(
    private val core: CoreClient,
    private val executor: ExecutorService,
    private val ctx: Context,
) : VGPushAPI {
    override suspend fun registerDevicePushToken(pushToken: String): String =
        suspendCoroutine { registerDevicePushToken(pushToken, it.resumer()) }

    override fun registerDevicePushToken(pushToken: String, callback: (Exception?, String?) -> Unit) {
        executor.submit { core.registerDevicePushToken(pushToken, ctx.packageName, callback.withVGError()) }
    }

    override suspend fun unregisterDevicePushToken(deviceId: String) =
        suspendCoroutine { unregisterDevicePushToken(deviceId, it.unitResumer()) }

    override fun unregisterDevicePushToken(deviceId: String, callback: (Exception?) -> Unit) {
        executor.submit { core.unregisterDevicePushToken(deviceId, callback.withVGError()) }
    }
}
