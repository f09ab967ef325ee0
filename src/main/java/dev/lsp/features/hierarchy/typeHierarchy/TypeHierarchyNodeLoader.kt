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
        val configuration = browser.configuration
        val items = configuration.sendRequestAsync(PrepareTypeHierarchyRequest(document, position))
        val parentNode = items?.singleOrNull()?.let { item ->
            val cachedDescriptor = if (includeParents) browser.loadTypeHierarchyParent(item) else null
            val parentTreeNode = readAction { createNodeDescriptor(browser, cachedDescriptor, element, item) }
            cachedDescriptor?.cachedChildren = arrayOf(parentTreeNode)
            return parentTreeNode
        }

        return parentNode
    }
}
