/*
 * A hierarchy tree node that carries one server item and takes its display text from the hierarchy
 * support.
 */
package dev.j_a.ide.lsp.features.hierarchy

import com.intellij.ide.hierarchy.HierarchyNodeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.features.hierarchy.*

class LanguageServerHierarchyNodeDescriptor(
    project: Project, parentDescriptor: HierarchyNodeDescriptor?, isBase: Boolean, val hierarchySupport: LanguageServerHierarchySupport,
    element: PsiElement, val item: LanguageServerHierarchyItem,
) : HierarchyNodeDescriptor(project, parentDescriptor, element, isBase) {
    // The old highlightedText is read before `also` overwrites it, so the method returns true only
    // when the node text has changed.
    override fun update(): Boolean = highlightedText != hierarchySupport.nodeText(item).also { highlightedText = it }
}
