package dev.ide.lsp.impl

import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.WorkDoneProgressCancelParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.ConcurrentHashMap

/**
 * Base holder of a server's coroutine scope and proxy, plus its work-done progresses keyed by
 * token, which is either a string or an integer.
 */
internal abstract class ClientHolder<S : LanguageServer> {
    abstract val scope: CoroutineScope
    abstract val languageServer: S
    private val progresses = ConcurrentHashMap<Either<String, Int>, WrapperProgress>()

    /**
     * Returns the live map itself, so callers add and remove progresses directly.
     */
    fun workDoneProgresses(): MutableMap<Either<String, Int>, WrapperProgress> = progresses

    /**
     * Asks the server to cancel the progress with this token.
     */
    fun cancelProgress(token: Either<String, Int>) = languageServer.cancelProgress(WorkDoneProgressCancelParams(token))
}
