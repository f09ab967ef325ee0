package dev.j_a.ide.lsp.kotlin.services

/** Requests outside lsp4j's typed services, sent as plain JSON-RPC. */
interface LanguageServerRequests {
    /** A request by its JSON-RPC [method] name with its [params]. */
    data class JsonRequest(val method: String, val params: Any?)

    /**
     * Sends [input] (a [JsonRequest]) and hands the server's answer to [callback], whose result is returned.
     * [timeoutMillis] 0 waits as long as the server takes.
     */
    suspend fun jsonRequest(input: Any?, timeoutMillis: Long = 0L, callback: (Any?) -> Any?): Any?
}
