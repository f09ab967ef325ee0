/*
 * Builds a hierarchy node descriptor for one call hierarchy item, packaged as a no-argument
 * function so that construction can run later, for example inside a read action.
 */
package dev.j_a.ide.lsp.features.hierarchy.callHierarchy

import com.intellij.psi.PsiElement

import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor
import dev.j_a.ide.lsp.features.hierarchy.callHierarchy.tree.CallHierarchyItemAdapter

import org.eclipse.lsp4j.CallHierarchyItem

internal class CreateNodeDescriptorLambda(
    private val browser: LanguageServerCallHierarchyBrowser,
    private val element: PsiElement,
    private val item: CallHierarchyItem,

    ) : () -> LanguageServerHierarchyNodeDescriptor {

    /**
     * Fills in the project and hierarchy support from the browser, passes fixed null and true
     * arguments, and wraps the raw item in an adapter.
     */
    override fun invoke() = LanguageServerHierarchyNodeDescriptor(
        browser.myProject,
        null,
        true,
        browser.hierarchySupport,
        element,
        CallHierarchyItemAdapter(item)
    )
}
