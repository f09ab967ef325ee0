/*
 * Forwards a willSave notification to the language server's text document service, passing the
 * caller's params through unchanged.
 */
package dev.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.WillSaveTextDocumentParams
import org.eclipse.lsp4j.services.LanguageServer

suspend fun SuspendingLanguageServer<out LanguageServer>.willSaveDocument(
    params: WillSaveTextDocumentParams,
) {
    textDocumentService.willSave(params)
}
