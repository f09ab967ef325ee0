/*
 * Notifies a language server that a document was closed by sending a didClose notification built
 * from the stored URI.
 */
package dev.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.services.LanguageServer

internal class SendDidCloseTextDocument(private val uri: DocumentUri) {
    suspend operator fun invoke(
        receiver: SuspendingLanguageServer<out LanguageServer>
    ): Unit {
        // The didClose params take an identifier, so the URI is converted first.
        return receiver.textDocumentService.didClose(
            DidCloseTextDocumentParams(uri.asIdentifier())
        )
    }
}
