/*
 * Labels type hierarchy nodes from the wrapped item's name and detail; other item types fail the
 * cast.
 */
package dev.j_a.ide.lsp.api.features.hierarchy.typeHierarchy

import dev.j_a.ide.lsp.api.features.hierarchy.*
import dev.lsp.features.hierarchy.typeHierarchy.TypeHierarchyItemAdapter

open class LanguageServerTypeHierarchySupport : LanguageServerHierarchySupport() {
    override fun nodeText(item: LanguageServerHierarchyItem) = (item as TypeHierarchyItemAdapter).item.let { nameAndDetail(it.name, it.detail) }
}
