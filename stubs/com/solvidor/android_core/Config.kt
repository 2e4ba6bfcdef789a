// Stand-in for the maker's android_core library (see README, "Stand-ins"): the client's settings and the
// making of its core.
package com.solvidor.android_core

import com.solvidor.clientcore.core.CoreClient
import com.solvidor.clientcore.core.logging.CustomLogger
import com.solvidor.clientcore.core.logging.LoggerAdapter
import com.solvidor.clientcore.core.logging.LoggingLevel
import java.util.concurrent.ExecutorService

/** Where the client's chat server is. */
data class VGClientConfig(val serverUrl: String = DEFAULT_SERVER_URL) {
    companion object {
        const val DEFAULT_SERVER_URL = "https://chat.invalid"
    }
}

/** The settings that a client starts with. */
data class VGClientInitConfig(
    val loggingLevel: LoggingLevel = LoggingLevel.Warn,
    val customLoggers: List<CustomLogger> = emptyList(),
    val disableInternalLogger: Boolean = false,
    val serverUrl: String = VGClientConfig.DEFAULT_SERVER_URL,
)

fun initialiseCore(loggerAdapter: LoggerAdapter, executor: ExecutorService, sdkName: String) =
    CoreClient(loggerAdapter, executor, sdkName)

interface VGConfigAPI {
    /** Points the client at another server; its session there ends. */
    fun setConfig(config: VGClientConfig)
}

class VGConfigImpl(
    private val core: CoreClient,
    private val executor: ExecutorService,
    sdkName: String,
    config: VGClientInitConfig,
) : VGConfigAPI {
    init {
        core.setServerAddress(config.serverUrl)
    }

    override fun setConfig(config: VGClientConfig) {
        executor.submit { core.setServerAddress(config.serverUrl) }
    }
}
