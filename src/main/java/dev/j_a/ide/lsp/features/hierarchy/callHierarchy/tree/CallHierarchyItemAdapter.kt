/*
 * Adapts an LSP4J call hierarchy item to the hierarchy item interface, exposing its fields and
 * producing a lazily resolved placeholder PSI element for it.
 */
package dev.j_a.ide.lsp.features.hierarchy.callHierarchy.tree

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.hierarchy.LanguageServerHierarchyItem
import dev.j_a.ide.lsp.api.features.hierarchy.LazyHierarchyPsiElement

import org.eclipse.lsp4j.CallHierarchyItem

/**
 * Equality and hashing come only from the wrapped item, since it is the sole constructor property.
 */
data class CallHierarchyItemAdapter(val item: CallHierarchyItem) : LanguageServerHierarchyItem {

    val name get() = this.item.name
    val detail get() = this.item.detail

    val kind get() = this.item.kind
    override val uri get() = this.item.uri

    /**
     * Uses selectionRange, the narrower range the protocol defines for selecting the symbol,
     * rather than the item's full range.
     */
    override val range get() = this.item.selectionRange

    /**
     * Passes the configuration's position encoding so the lazy element can read this item's range
     * positions in it.
     */
    override fun createFakePsiElement(
        project: Project,
        configuration: LanguageServerConfiguration<*>
    ): PsiElement = LazyHierarchyPsiElement(project, this, configuration.positionEncoding)
}
