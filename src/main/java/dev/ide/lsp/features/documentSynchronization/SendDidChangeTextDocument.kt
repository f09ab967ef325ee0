/*
 * Captures a versioned document identifier and its content changes, then sends them as one
 * didChange notification when invoked on a language server.
 */
package dev.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

internal class SendDidChangeTextDocument(
    private val documentIdentifier: VersionedTextDocumentIdentifier,
    private val changes: List<TextDocumentContentChangeEvent>
) {
    suspend operator fun invoke(
        receiver: SuspendingLanguageServer<out LanguageServer>
    ): Unit {
        // The identifier's version travels with the changes it describes.
        return receiver.textDocumentService.didChange(
            DidChangeTextDocumentParams(documentIdentifier, changes)
        )
    }
}
