package dev.lsp.features.hierarchy.typeHierarchy

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.features.hierarchy.*
import org.eclipse.lsp4j.TypeHierarchyItem

/**
 * Type hierarchy browser for the type at [element]: the supertypes view lists the supertypes below the type,
 * the type view shows the type below the chain of its (first) supertypes.
 */
class LanguageServerTypeHierarchyBrowser(project: Project, element: PsiElement, val configuration: LanguageServerConfiguration<*>) :
    TypeHierarchyBrowserBase(project, element) {
    val hierarchySupport = configuration.descriptor.clientCustomization.typeHierarchySupport

    override fun createHierarchyTreeStructure(type: String, psiElement: PsiElement): HierarchyTreeStructure? {
        val supertypes = type == SUPERTYPES_HIERARCHY_TYPE
        if (!supertypes && type != TYPE_HIERARCHY_TYPE) return null
        val (identifier, position) = positionOf(psiElement, configuration) ?: return null
        val base = runBlockingCancellable { TypeHierarchyNodeLoader(this@LanguageServerTypeHierarchyBrowser, !supertypes, identifier, position, psiElement).loadParents() }
            ?: return null
        return object : AbstractLanguageServerTreeStructure(myProject, configuration, hierarchySupport, base) {
            // the type view holds only the loaded parent chain
            override suspend fun loadChildItems(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem> = if (!supertypes) emptyList() else
                configuration.sendRequestAsync(SupertypesTypeHierarchyRequest((item as TypeHierarchyItemAdapter).item))?.map(::TypeHierarchyItemAdapter).orEmpty()
        }
    }

    /** The node of the first supertype of [item], below the nodes of its own first supertypes; null at the top. */
    suspend fun loadTypeHierarchyParent(item: TypeHierarchyItem): LanguageServerHierarchyNodeDescriptor? {
        val parent = configuration.sendRequestAsync(SupertypesTypeHierarchyRequest(item))?.firstOrNull() ?: return null
        val grandParent = loadTypeHierarchyParent(parent)
        val node = readAction { createNodeDescriptor(this, grandParent, TypeHierarchyItemAdapter(parent).createFakePsiElement(myProject, configuration), parent, false) }
        grandParent?.cachedChildren = arrayOf(node)
        return node
    }
}
