/*
 * Connects the call hierarchy feature pair and the callee view to
 * LanguageServerCallHierarchyBrowser, which is created for the selected target and its
 * configuration.
 */
package dev.j_a.ide.lsp.features.hierarchy.callHierarchy

import com.intellij.ide.hierarchy.CallHierarchyBrowserBase
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyProvider

class LanguageServerCallHierarchyProvider : LanguageServerHierarchyProvider(
    ServerFeatures.TextDocument.callHierarchy, ClientFeatures.TextDocument.callHierarchy, CallHierarchyBrowserBase.CALLEE_TYPE
) {
    override fun createBrowser(target: PsiElement, configuration: LanguageServerConfiguration<*>) =
        LanguageServerCallHierarchyBrowser(target.project, target, configuration)
}
