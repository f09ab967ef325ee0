/*
 * Labels call hierarchy nodes as name plus detail; items that are not CallHierarchyItemAdapter
 * fail the cast.
 */
package dev.j_a.ide.lsp.api.features.hierarchy.callHierarchy

import dev.j_a.ide.lsp.api.features.hierarchy.*
import dev.j_a.ide.lsp.features.hierarchy.callHierarchy.tree.CallHierarchyItemAdapter

open class LanguageServerCallHierarchySupport : LanguageServerHierarchySupport() {
    override fun nodeText(item: LanguageServerHierarchyItem) = (item as CallHierarchyItemAdapter).let { nameAndDetail(it.name, it.detail) }
}
