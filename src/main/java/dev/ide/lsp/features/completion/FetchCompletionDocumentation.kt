/*
 * Asks the language server to resolve a symbol's completion item and returns only the resolved
 * item's documentation, a plain string or markup content, or null.
 */
package dev.ide.lsp.features.completion

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.MarkupContent
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

internal class FetchCompletionDocumentation(private val symbol: LanguageServerDocumentationSymbol) {
    suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): Either<String, MarkupContent>? =
        server.textDocumentService.resolveCompletionItem(symbol.completionItem).documentation
}
