package dev.ide.lsp.impl

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull

/** What a [DeferredTimedResultFactory] result was asked for. */
internal data class ResultRequest(val name: String)

/** A result on its way that is given up [timeout] ms after [startMillis]. */
internal class TimedDeferred(val deferred: Deferred<Any?>, val timeout: Long, val startMillis: Long) {
    /** The result, or null if it did not come in time (the computation is then cancelled). */
    suspend fun await(): Any? {
        val left = timeout - (System.currentTimeMillis() - startMillis)
        val result = withTimeoutOrNull(left.coerceAtLeast(0)) { deferred.await() }
        if (!deferred.isCompleted) deferred.cancel()
        return result
    }
}
