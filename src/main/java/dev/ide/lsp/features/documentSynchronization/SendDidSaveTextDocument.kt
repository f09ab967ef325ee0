/*
 * Forwards prebuilt save parameters to a language server's didSave notification when invoked.
 */
package dev.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.services.LanguageServer

internal class SendDidSaveTextDocument(
    private val params: DidSaveTextDocumentParams
) {
    suspend operator fun invoke(
        receiver: SuspendingLanguageServer<out LanguageServer>
    ): Unit {
        // The stored params object is sent as it is; nothing is built here.
        return receiver.textDocumentService.didSave(params)
    }
}
