package dev.editor.ide.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.impl.WorkspaceEditApplier

import org.eclipse.lsp4j.WorkspaceEdit

/** Applies [edit] using the position encoding of [configuration]. */
internal class ApplyEditCallback(
    val configuration: LanguageServerConfiguration<*>,
    val edit: WorkspaceEdit,
) : () -> Unit {
    fun applyEdit() {
        WorkspaceEditApplier.applyEdit(configuration.positionEncoding, edit)
    }

    override fun invoke() {
        applyEdit()
    }
}
