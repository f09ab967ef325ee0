package dev.j_a.ide.lsp.kotlin.services

/** Requests outside lsp4j's typed services, sent as plain JSON-RPC. */
interface LanguageServerRequests {
    data class JsonRequest(val method: String, val params: Any?)

    /** Sends [input] (a [JsonRequest]) and returns [callback]'s result for the answer; [timeoutMillis] 0 waits without limit. */
    suspend fun jsonRequest(input: Any?, timeoutMillis: Long = 0L, callback: (Any?) -> Any?): Any?
}
