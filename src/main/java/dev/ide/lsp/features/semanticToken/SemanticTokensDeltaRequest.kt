/*
 * Asks a language server for how one document's semantic tokens changed since an earlier result,
 * named by its result id.
 */
package dev.ide.lsp.features.semanticToken

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.SemanticTokens
import org.eclipse.lsp4j.SemanticTokensDelta
import org.eclipse.lsp4j.SemanticTokensDeltaParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Requests the semantic tokens delta of a document since a previous result.
 */
internal class SemanticTokensDeltaRequest(
    private val identifier: TextDocumentIdentifier,
    private val previousResultId: String,
) {
    suspend fun send(
        receiver: SuspendingLanguageServer<out LanguageServer>,
    ): Either<SemanticTokens, SemanticTokensDelta> {
        // The server may answer with a full token set or a delta, so callers must handle both
        // sides of the Either.
        return receiver.textDocumentService.semanticTokensFullDelta(SemanticTokensDeltaParams(identifier, previousResultId))
    }
}
