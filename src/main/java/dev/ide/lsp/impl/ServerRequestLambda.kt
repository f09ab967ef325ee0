package dev.ide.lsp.impl

import kotlinx.coroutines.CoroutineScope

/** Sends a request to the session's server, leaving the optional second argument at its default. */
internal class ServerRequestLambda(
    private val session: LanguageServerSession,
    private val input: Any?,
    private val block: (Any?) -> Any?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(p1: CoroutineScope): Any? =
        session.server.jsonRequest(
            input,
            callback = ServerCallbackWrapper(
                block,
                session,
            ),
        )
}
