/*
 * Adds raw JSON-RPC requests to the suspending server wrapper. The method and params go straight
 * to the lsp4j endpoint, and the awaited result is passed to the callback, whose value is
 * returned.
 */
package dev.j_a.ide.lsp.api

import dev.j_a.ide.lsp.kotlin.services.*
import kotlinx.coroutines.*
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.jsonrpc.Endpoint
import org.eclipse.lsp4j.services.LanguageServer

class SuspendingIdeLanguageServer(
    languageServer: LanguageServer,
    scope: CoroutineScope,
    private val endpoint: Endpoint,
) : SuspendingLanguageServer<LanguageServer>(languageServer, scope), LanguageServerRequests {
    override suspend fun jsonRequest(input: Any?, timeoutMillis: Long, callback: (Any?) -> Any?): Any? {
        val request = input as LanguageServerRequests.JsonRequest
        val future = endpoint.request(request.method, request.params)
        // A timeout of 0 or less waits without limit. Otherwise withTimeout throws on expiry and
        // the callback is never called.
        val result = if (timeoutMillis > 0) withTimeout(timeoutMillis) { future.await() } else future.await()
        return callback(result)
    }
}
