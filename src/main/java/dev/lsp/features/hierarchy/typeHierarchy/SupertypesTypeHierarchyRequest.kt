/*
 * Wraps a supertypes call as a suspending function object that, when invoked with a language
 * server, asks for the direct supertypes of the captured item.
 */
package dev.lsp.features.hierarchy.typeHierarchy

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.TypeHierarchyItem
import org.eclipse.lsp4j.TypeHierarchySupertypesParams
import org.eclipse.lsp4j.services.LanguageServer

internal class SupertypesTypeHierarchyRequest(
    private val item: TypeHierarchyItem,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> List<TypeHierarchyItem>? {
    override suspend fun invoke(server: SuspendingLanguageServer<out LanguageServer>): List<TypeHierarchyItem>? {
        // The server's list is returned unchanged, so callers must handle a null result.
        return server.textDocumentService.typeHierarchySupertypes(TypeHierarchySupertypesParams(item))
    }
}
