/*
 * Sends a prepareCallHierarchy request for one document position to a suspending language server,
 * packaged as a suspending function object that a configuration can dispatch.
 */
package dev.j_a.ide.lsp.features.hierarchy.callHierarchy

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.CallHierarchyItem
import org.eclipse.lsp4j.CallHierarchyPrepareParams
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

internal class PrepareCallHierarchyLambda(
    private val identifier: TextDocumentIdentifier,
    private val position: Position
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> List<CallHierarchyItem>? {

    /**
     * Builds the request parameters from the stored identifier and position and returns whatever
     * the server's text document service answers, either null or a list of items.
     */
    override suspend operator fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<CallHierarchyItem>? =
        server.textDocumentService.prepareCallHierarchy(
            CallHierarchyPrepareParams(
                this.identifier,
                this.position
            )
        )
}
