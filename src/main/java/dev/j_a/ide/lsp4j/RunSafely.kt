/*
 * Runs a block and logs any exception as a warning under the given label. Coroutine cancellation
 * is rethrown, so cancelled work still stops.
 */
package dev.j_a.ide.lsp4j

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CancellationException

object RunSafely {
    inline fun run(what: String, block: () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.getInstance(RunSafely.javaClass).warn(what, e)
        }
    }
}
