/*
 * Adapts lsp4j's TypeHierarchyItem to the shared hierarchy item interface, so generic hierarchy
 * code can place and show it. Its location is the item's uri with its selectionRange. Its PSI
 * element is a LazyHierarchyPsiElement that carries the configuration's position encoding.
 */
package dev.lsp.features.hierarchy.typeHierarchy

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.*
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor
import org.eclipse.lsp4j.TypeHierarchyItem

data class TypeHierarchyItemAdapter(val item: TypeHierarchyItem) : LanguageServerHierarchyItem {
    override val uri get() = item.uri
    /**
     * selectionRange rather than range, so navigation lands on the type's name and not on its
     * whole declaration.
     */
    override val range get() = item.selectionRange

    override fun createFakePsiElement(project: Project, configuration: LanguageServerConfiguration<*>): PsiElement =
        LazyHierarchyPsiElement(project, this, configuration.positionEncoding)
}

/**
 * Builds a node descriptor from the browser's project and hierarchy support. The new node is the
 * base node unless isBase is false.
 */
internal fun createNodeDescriptor(
    browser: LanguageServerTypeHierarchyBrowser, parent: LanguageServerHierarchyNodeDescriptor?, element: PsiElement, item: TypeHierarchyItem, isBase: Boolean = true,
) = LanguageServerHierarchyNodeDescriptor(browser.myProject, parent, isBase, browser.hierarchySupport, element, TypeHierarchyItemAdapter(item))
