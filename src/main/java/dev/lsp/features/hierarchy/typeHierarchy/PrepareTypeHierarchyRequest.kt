/*
 * Wraps a prepare-type-hierarchy call as a suspending function object that takes a language
 * server, so the document and position are fixed when the request is built and sent only when it
 * is invoked.
 */
package dev.lsp.features.hierarchy.typeHierarchy

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.TypeHierarchyItem
import org.eclipse.lsp4j.TypeHierarchyPrepareParams
import org.eclipse.lsp4j.services.LanguageServer

internal class PrepareTypeHierarchyRequest(
    private val document: TextDocumentIdentifier,
    private val position: Position,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> List<TypeHierarchyItem>? {
    override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<TypeHierarchyItem>? {
        // Sends the captured document and position as one params object and passes the server's
        // answer through unchanged, null included.
        return server.textDocumentService.prepareTypeHierarchy(TypeHierarchyPrepareParams(document, position))
    }
}
