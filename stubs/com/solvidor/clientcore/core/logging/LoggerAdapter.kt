// Stand-in for the maker's clientcore library (see README, "Stand-ins"): the core's logging.
package com.solvidor.clientcore.core.logging

import android.util.Log

enum class LoggingLevel(val priority: Int) {
    Verbose(Log.VERBOSE), Debug(Log.DEBUG), Info(Log.INFO), Warn(Log.WARN), Error(Log.ERROR)
}

/** An app's own log sink. */
fun interface CustomLogger {
    fun onLog(level: LoggingLevel, message: String)
}

/**
 * Hands each line at or above [loggingLevel] to every custom logger, and to Android's log unless
 * [disableInternalLogger].
 */
class LoggerAdapter(
    private val loggingLevel: LoggingLevel,
    private val customLoggers: List<CustomLogger>,
    private val disableInternalLogger: Boolean,
) {
    fun log(level: LoggingLevel, message: String) {
        if (level < loggingLevel) return
        customLoggers.forEach { it.onLog(level, message) }
        if (!disableInternalLogger) Log.println(level.priority, TAG, message)
    }

    companion object {
        const val TAG = "ClientCore"
    }
}
