/*
 * Each invocation runs the stored action in a new coroutine on the IO dispatcher and returns it
 * wrapped with the configured timeout and a start timestamp.
 */
package dev.ide.lsp.impl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal class DeferredTimedResultFactory(
    private val scope: CoroutineScope,
    private val timeout: Long,
    private val action: suspend () -> Any?
) {

    operator fun invoke(request: ResultRequest): TimedDeferred {
        val deferred = scope.async(Dispatchers.IO) { action() }
        return TimedDeferred(deferred, timeout, System.currentTimeMillis())
    }

}
