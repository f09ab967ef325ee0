/*
 * Hooks language server type hierarchies into the IDE's hierarchy provider. It passes the type
 * hierarchy server and client features and the supertypes hierarchy type to
 * LanguageServerHierarchyProvider. For the chosen configuration it builds a
 * LanguageServerTypeHierarchyBrowser on the target's project.
 */
package dev.lsp.features.hierarchy.typeHierarchy

import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyProvider

class LanguageServerTypeHierarchyProvider : LanguageServerHierarchyProvider(
    ServerFeatures.TextDocument.typeHierarchy, ClientFeatures.TextDocument.typeHierarchy, TypeHierarchyBrowserBase.SUPERTYPES_HIERARCHY_TYPE
) {
    override fun createBrowser(target: PsiElement, configuration: LanguageServerConfiguration<*>) =
        LanguageServerTypeHierarchyBrowser(target.project, target, configuration)
}
