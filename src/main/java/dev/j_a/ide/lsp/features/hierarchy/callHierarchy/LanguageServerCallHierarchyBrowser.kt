/*
 * A call hierarchy browser that builds only callee trees. It resolves the PSI element to a server
 * call hierarchy node through a blocking lambda, then builds a CalleeTreeStructure on top of that
 * node.
 */
package dev.j_a.ide.lsp.features.hierarchy.callHierarchy

import com.intellij.ide.hierarchy.*
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.features.hierarchy.callHierarchy.tree.CalleeTreeStructure
import dev.j_a.ide.lsp.features.hierarchy.positionOf

class LanguageServerCallHierarchyBrowser(project: Project, element: PsiElement, val configuration: LanguageServerConfiguration<*>) :
    CallHierarchyBrowserBase(project, element) {
    val hierarchySupport = configuration.descriptor.clientCustomization.callHierarchySupport

    override fun createHierarchyTreeStructure(type: String, psiElement: PsiElement): HierarchyTreeStructure? {
        // Any view other than callees, the caller view included, yields no tree.
        if (type != CALLEE_TYPE) return null
        val (identifier, position) = positionOf(psiElement, configuration) ?: return null
        // If the server cannot prepare an item at the position, no tree is built.
        val base = runBlockingCancellable(ResolveCallHierarchyNodeLambda(this, identifier, position, psiElement)) ?: return null
        return CalleeTreeStructure(myProject, configuration, hierarchySupport, base)
    }
}
