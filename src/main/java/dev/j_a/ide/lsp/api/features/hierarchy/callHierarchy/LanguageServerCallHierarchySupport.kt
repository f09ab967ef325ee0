package dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy

import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchySupport
import dev.j_a.ide.lsp.features.hierarchy.callHierarchy.tree.CallHierarchyItemAdapter

/** Call hierarchy customization: the text of a node is the function's name and the server's detail. */
open class LanguageServerCallHierarchySupport : LanguageServerHierarchySupport() {
    override fun nodeText(item: LanguageServerHierarchyItem): String {
        val call = item as CallHierarchyItemAdapter
        return if (call.detail.isNullOrBlank()) call.name else call.name + " " + call.detail
    }
}
