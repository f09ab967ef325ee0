package dev.j_a.ide.lsp.api

import dev.j_a.ide.lsp.kotlin.services.LanguageServerRequests
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.jsonrpc.Endpoint
import org.eclipse.lsp4j.services.LanguageServer

/** The server of a running session: the suspending services plus plain JSON-RPC requests over [endpoint]. */
class SuspendingIdeLanguageServer(
    languageServer: LanguageServer,
    scope: CoroutineScope,
    private val endpoint: Endpoint,
) : SuspendingLanguageServer<LanguageServer>(languageServer, scope), LanguageServerRequests {

    override suspend fun jsonRequest(input: Any?, timeoutMillis: Long, callback: (Any?) -> Any?): Any? {
        val request = input as LanguageServerRequests.JsonRequest
        val future = endpoint.request(request.method, request.params)
        val result = if (timeoutMillis > 0) withTimeout(timeoutMillis) { future.await() } else future.await()
        return callback(result)
    }
}
