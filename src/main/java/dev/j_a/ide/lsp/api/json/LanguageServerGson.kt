package dev.j_a.ide.lsp.api.json

import com.google.gson.Gson
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler

/** The Gson of lsp4j's message handler: it knows the LSP types. */
object LanguageServerGson {
    @JvmStatic
    val defaultGson: Gson = MessageJsonHandler(emptyMap()).gson
}
