/*
 * Asks a language server for the document highlights at one offset in a document. The offset is
 * first turned into a protocol position under read access, and then the request is sent
 * asynchronously for the given URI.
 */
package dev.ide.lsp.features.documentHighlight

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.DocumentHighlight

internal class DocumentHighlightRequestLambda(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int,
    private val uri: String,
) {
    suspend operator fun invoke(): List<DocumentHighlight> {
        val posReadAction = PositionFromOffset(configuration, document, offset)
        // Avoid scheduling a new read action when one is already held
        val position = if (ApplicationManager.getApplication().isReadAccessAllowed) {
            posReadAction.invoke()
        } else {
            readAction { posReadAction.invoke() }
        }
        // A null result from the request is returned as an empty list, so callers never handle
        // null.
        return configuration.sendRequestAsync { it.documentHighlight(DocumentUri(uri), position) } ?: emptyList()
    }
}
