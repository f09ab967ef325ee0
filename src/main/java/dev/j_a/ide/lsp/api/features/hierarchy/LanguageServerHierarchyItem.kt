package dev.j_a.ide.lsp.api.features.hierarchy

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Range

/** An item of a call or type hierarchy as the server sent it. */
interface LanguageServerHierarchyItem {
    val uri: String
    val range: Range

    /** The element the tree node stands for; navigating to it opens [uri] at [range]. */
    fun createFakePsiElement(project: Project, configuration: LanguageServerConfiguration<*>): PsiElement
}

/** How the nodes of a hierarchy tree are shown; a client customization may override it. */
abstract class LanguageServerHierarchySupport {
    abstract fun nodeText(item: LanguageServerHierarchyItem): String

    protected fun nameAndDetail(name: String, detail: String?) = if (detail.isNullOrBlank()) name else "$name $detail"
}
