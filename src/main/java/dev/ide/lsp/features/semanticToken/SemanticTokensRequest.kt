/*
 * Asks a language server for the complete semantic tokens of one document, identified when the
 * request is built.
 */
package dev.ide.lsp.features.semanticToken

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.SemanticTokens
import org.eclipse.lsp4j.SemanticTokensParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Requests the full semantic tokens of a document.
 */
internal class SemanticTokensRequest(
    private val identifier: TextDocumentIdentifier,
) {
    /**
     * Suspends until the server replies; each call wraps the same identifier in new params.
     */
    suspend fun send(receiver: SuspendingLanguageServer<out LanguageServer>): SemanticTokens {
        return receiver.textDocumentService.semanticTokensFull(SemanticTokensParams(identifier))
    }
}
