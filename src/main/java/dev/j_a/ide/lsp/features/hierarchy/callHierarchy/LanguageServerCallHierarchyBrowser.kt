package dev.j_a.ide.lsp.features.hierarchy.callHierarchy

import com.intellij.ide.hierarchy.CallHierarchyBrowserBase
import com.intellij.ide.hierarchy.HierarchyTreeStructure
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.features.hierarchy.callHierarchy.tree.CalleeTreeStructure

/** Call hierarchy browser: the callee tree of the function at [element], from the server of [configuration]. */
class LanguageServerCallHierarchyBrowser(
    project: Project,
    element: PsiElement,
    val configuration: LanguageServerConfiguration<*>,
) : CallHierarchyBrowserBase(project, element) {

    val hierarchySupport: LanguageServerCallHierarchySupport = configuration.descriptor.clientCustomization.callHierarchySupport

    override fun createHierarchyTreeStructure(type: String, psiElement: PsiElement): HierarchyTreeStructure? {
        if (type != CALLEE_TYPE) return null
        val (identifier, position) = runReadAction {
            val file = psiElement.containingFile ?: return@runReadAction null
            val virtualFile = file.virtualFile ?: return@runReadAction null
            val document = PsiDocumentManager.getInstance(myProject).getDocument(file) ?: return@runReadAction null
            DocumentUri.of(virtualFile).asIdentifier() to configuration.positionEncoding.toPosition(document, psiElement.textOffset)
        } ?: return null
        val base = runBlockingCancellable(ResolveCallHierarchyNodeLambda(this, identifier, position, psiElement)) ?: return null
        return CalleeTreeStructure(myProject, configuration, hierarchySupport, base)
    }
}
