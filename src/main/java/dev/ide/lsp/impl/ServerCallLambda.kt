package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.SuspendingIdeLanguageServer
import kotlinx.coroutines.CoroutineScope

/** Runs the given block against the session's server and discards its result. */
internal class ServerCallLambda(
    private val block: suspend (SuspendingIdeLanguageServer) -> Unit,
    private val session: LanguageServerSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope): Unit = block(session.server)
}
