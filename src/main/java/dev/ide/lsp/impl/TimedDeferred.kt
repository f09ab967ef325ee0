package dev.ide.lsp.impl

import kotlinx.coroutines.*

internal data class ResultRequest(val name: String)

/** A result on its way that is given up [timeout] ms after [startMillis]. */
internal class TimedDeferred(val deferred: Deferred<Any?>, val timeout: Long, val startMillis: Long) {
    suspend fun await(): Any? {
        val result = withTimeoutOrNull((timeout - (System.currentTimeMillis() - startMillis)).coerceAtLeast(0)) { deferred.await() }
        if (!deferred.isCompleted) deferred.cancel()
        return result
    }
}
