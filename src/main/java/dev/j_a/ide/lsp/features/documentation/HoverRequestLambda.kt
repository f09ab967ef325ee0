/*
 * Sends a `textDocument/hover` request for a fixed URI and position to whichever server it is
 * invoked with. It returns the server's Hover, or null.
 */
package dev.j_a.ide.lsp.features.documentation

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Hover
import org.eclipse.lsp4j.HoverParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.services.LanguageServer

/**
 * Performs the actual `textDocument/hover` request.
 */
internal class HoverRequestLambda(
    private val uri: DocumentUri,
    private val position: Position,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> Hover? {

  override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>): Hover? {
    // The URI becomes the request's text document identifier.
    return server.textDocumentService.hover(HoverParams(uri.asIdentifier(), position))
  }

}
