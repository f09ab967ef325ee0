/*
 * Builds the type-hierarchy tree for the element under the cursor by asking the language server to
 * prepare an item at the captured document and position. When parents are requested, the browser
 * loads the parent node first, and the new node is then attached to it as its only cached child.
 */
package dev.lsp.features.hierarchy.typeHierarchy

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.TypeHierarchyItem

internal class TypeHierarchyNodeLoader(
    private val browser: LanguageServerTypeHierarchyBrowser,
    private val includeParents: Boolean,
    private val document: TextDocumentIdentifier,
    private val position: Position,
    private val element: PsiElement,
) {
    /**
     * Loads the hierarchy node descriptor for the provided [document] and [position], and generates the tree of
     * [HierarchyNodeDescriptor]s, building up into the parents.
     */
    suspend fun loadParents(): LanguageServerHierarchyNodeDescriptor? {
        val items = browser.configuration.sendRequestAsync(PrepareTypeHierarchyRequest(document, position))
        // Only a response with exactly one item is used; a null response, an empty list or several
        // items all lead to a null result.
        val baseNode = items?.singleOrNull()?.let { item ->
            val parentNode = if (includeParents) browser.loadTypeHierarchyParent(item) else null
            val node = readAction { createNodeDescriptor(browser, parentNode, element, item) }
            // Links the parent to this node so the parent lists it as its single child; skipped
            // when there is no parent.
            parentNode?.cachedChildren = arrayOf(node)
            // This returns from loadParents itself, so the final return is reached only when no
            // single item was found.
            return node
        }

        return baseNode
    }
}
