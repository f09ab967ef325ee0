package dev.lsp.features.hierarchy.typeHierarchy

import com.intellij.ide.hierarchy.HierarchyBrowser
import com.intellij.ide.hierarchy.HierarchyProvider
import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures

/** Offers the type hierarchy for the element at the caret in files whose server answers `prepareTypeHierarchy`. */
class LanguageServerTypeHierarchyProvider : HierarchyProvider {
    override fun getTarget(dataContext: DataContext): PsiElement? {
        val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return null
        val file = CommonDataKeys.PSI_FILE.getData(dataContext) ?: return null
        if (configurationFor(file.project, file.virtualFile ?: return null) == null) return null
        return file.findElementAt(editor.caretModel.offset)
    }

    override fun createHierarchyBrowser(target: PsiElement): HierarchyBrowser {
        val file = target.containingFile
        return LanguageServerTypeHierarchyBrowser(target.project, target, configurationFor(file.project, file.virtualFile)!!)
    }

    override fun browserActivated(hierarchyBrowser: HierarchyBrowser) {
        (hierarchyBrowser as LanguageServerTypeHierarchyBrowser).changeView(TypeHierarchyBrowserBase.SUPERTYPES_HIERARCHY_TYPE)
    }

    private fun configurationFor(project: Project, file: VirtualFile): LanguageServerConfiguration<*>? =
        LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(file, ServerFeatures.TextDocument.typeHierarchy, ClientFeatures.TextDocument.typeHierarchy)
        }.firstOrNull()
}
