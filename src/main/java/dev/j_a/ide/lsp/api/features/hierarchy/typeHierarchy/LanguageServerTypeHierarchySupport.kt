package dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy

import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchySupport
import dev.lsp.features.hierarchy.typeHierarchy.TypeHierarchyItemAdapter

/** Type hierarchy customization: the text of a node is the type's name and the server's detail. */
open class LanguageServerTypeHierarchySupport : LanguageServerHierarchySupport() {
    override fun nodeText(item: LanguageServerHierarchyItem): String {
        val type = (item as TypeHierarchyItemAdapter).item
        return if (type.detail.isNullOrBlank()) type.name else type.name + " " + type.detail
    }
}
