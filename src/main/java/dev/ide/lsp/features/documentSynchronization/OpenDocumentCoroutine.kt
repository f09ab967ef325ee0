/*
 * Announces an editor file to a language server. Inside one read action it captures the file's
 * URI, language id, document version and text as a TextDocumentItem, then sends didOpen and passes
 * the file to FileOpenHandler.open.
 */
package dev.ide.lsp.features.documentSynchronization

import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.impl.FileOpenHandler
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.services.LanguageServer

suspend fun SuspendingLanguageServer<out LanguageServer>.openDocument(
    configuration: LanguageServerConfiguration<*>,
    file: VirtualFile,
) {
    // Files without a document are not announced to the server
    val item = readAction {
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return@readAction null
        val languageId = configuration.descriptor.getLanguageId(file)
        // Version and text come from the same document within one read action, so the text sent
        // matches the version number.
        TextDocumentItem(
            DocumentUri.of(file).value,
            languageId,
            DocumentUri.lspVersionOf(document),
            document.charsSequence.toString(),
        )
    } ?: return
    textDocumentService.didOpen(DidOpenTextDocumentParams(item))
    // Runs only after didOpen has been sent, and is skipped when the file has no document.
    FileOpenHandler.open(configuration, file)
}
