package dev.ide.lsp.features.documentHighlight

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DocumentHighlight
import org.eclipse.lsp4j.DocumentHighlightParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Sends a `textDocument/documentHighlight` request for the given document and position.
 */
internal suspend fun SuspendingLanguageServer<out LanguageServer>.documentHighlight(
    uri: DocumentUri,
    position: Position
): List<DocumentHighlight>? =
    textDocumentService.documentHighlight(DocumentHighlightParams(uri.asIdentifier(), position))
