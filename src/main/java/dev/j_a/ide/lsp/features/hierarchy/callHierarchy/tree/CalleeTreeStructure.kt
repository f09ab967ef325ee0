/*
 * Supplies the children of callee tree nodes by asking the language server for the outgoing calls
 * of a node's item and wrapping each call target as a new item. The constructor only forwards its
 * arguments to the base tree structure.
 */
package dev.j_a.ide.lsp.features.hierarchy.callHierarchy.tree

import com.intellij.openapi.project.Project

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy.LanguageServerCallHierarchySupport
import dev.j_a.ide.lsp.features.hierarchy.AbstractLanguageServerTreeStructure
import dev.j_a.ide.lsp.features.hierarchy.LanguageServerHierarchyNodeDescriptor

/** Tree structure listing the outgoing calls of a call hierarchy item. */
class CalleeTreeStructure(
    project: Project,
    configuration: LanguageServerConfiguration<*>,
    hierarchySupport: LanguageServerCallHierarchySupport,
    baseNodeDescriptor: LanguageServerHierarchyNodeDescriptor,
) : AbstractLanguageServerTreeStructure(project, configuration, hierarchySupport, baseNodeDescriptor) {

    /**
     * The cast requires every item in this tree to be a CallHierarchyItemAdapter, otherwise it
     * throws ClassCastException; a null response becomes an empty list, so the node shows no
     * children.
     */
    override suspend fun loadChildItems(item: LanguageServerHierarchyItem): List<LanguageServerHierarchyItem> =
        this.configuration.sendRequestAsync(CalleeRequestLambda(item as CallHierarchyItemAdapter))?.map {
            // Keeps only the target item of each outgoing call and drops the rest of the call
            // data.
            CallHierarchyItemAdapter(it.to)
        } ?: emptyList()
}
