package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import kotlinx.coroutines.CoroutineScope

/** Runs the given block against the session's server and returns its result. */
internal class ServerCallBridgeLambda(
    private val block: suspend (SuspendingIdeLanguageServer) -> Any?,
    private val session: LanguageServerSession,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(p1: CoroutineScope): Any? = block(session.server)
}
