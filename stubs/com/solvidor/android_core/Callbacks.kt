// Stand-in for the maker's android_core library (see README, "Stand-ins"): listener dispatch, the SDK's
// error type and the helpers that the stand-in's APIs share.
package com.solvidor.android_core

import android.os.Handler
import android.os.Looper
import com.solvidor.clientcore.core.api.errors.SolvidorError
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Marks the SDK's own classes; it requires no opt-in. */
annotation class InternalSolvidorAPI

/** A core error as the app receives it, with the core's message and the core error as its cause. */
class VGError(error: SolvidorError) : Exception(error.message, error)

/** Runs a listener call on the app's side. */
interface CallbackHandler {
    /** Calls [block] with each of [listeners] registered now. */
    fun <T> execute(listeners: Iterable<T>, block: (T) -> Unit)
}

/** Delivers each listener call on Android's main looper. */
class AndroidCallbackHandler : CallbackHandler {
    private val handler = Handler(Looper.getMainLooper())

    override fun <T> execute(listeners: Iterable<T>, block: (T) -> Unit) {
        val snapshot = listeners.toList()
        handler.post { snapshot.forEach(block) }
    }
}

/** Adds [listener] and returns the function that removes it. */
fun <T> CopyOnWriteArrayList<T>.addListener(listener: T): () -> Unit {
    add(listener)
    return { remove(listener) }
}

internal fun <T> ((Exception?, T?) -> Unit).withVGError(): (Exception?, T?) -> Unit =
    { e, result -> this(if (e is SolvidorError) VGError(e) else e, result) }

internal fun ((Exception?) -> Unit).withVGError(): (Exception?) -> Unit =
    { e -> this(if (e is SolvidorError) VGError(e) else e) }

internal fun <T> Continuation<T>.resumer(): (Exception?, T?) -> Unit =
    { e, result -> if (result != null) resume(result) else resumeWithException(e!!) }

internal fun Continuation<Unit>.unitResumer(): (Exception?) -> Unit =
    { e -> if (e == null) resume(Unit) else resumeWithException(e) }
