package dev.ide.lsp.impl

import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.WorkDoneProgressCancelParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer
import java.util.concurrent.ConcurrentHashMap

/** The client's hold on a connected server: its scope, its lsp4j proxy and the progresses of client-created tokens. */
internal abstract class ClientHolder<S : LanguageServer> {
    abstract val scope: CoroutineScope
    abstract val languageServer: S

    private val progresses = ConcurrentHashMap<Either<String, Int>, WrapperProgress>()

    /** The progresses of work done tokens that the client created for its own requests. */
    fun workDoneProgresses(): MutableMap<Either<String, Int>, WrapperProgress> = progresses

    /** Tells the server that the user cancelled the progress of [token] (`window/workDoneProgress/cancel`). */
    fun cancelProgress(token: Either<String, Int>) {
        languageServer.cancelProgress(WorkDoneProgressCancelParams(token))
    }
}
