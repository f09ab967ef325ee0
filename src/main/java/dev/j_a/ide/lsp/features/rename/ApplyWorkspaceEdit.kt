/*
 * Wraps a workspace edit as a no-argument callback; invoking it applies the edit through
 * WorkspaceEditApplier using the configuration's position encoding.
 */
package dev.j_a.ide.lsp.features.rename

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.impl.WorkspaceEditApplier
import org.eclipse.lsp4j.WorkspaceEdit

internal class ApplyWorkspaceEdit(
    private val configuration: LanguageServerConfiguration<*>,
    private val edit: WorkspaceEdit,
) : () -> Unit {
    override fun invoke() = this.applyEdit()

    fun applyEdit() {
        WorkspaceEditApplier.applyEdit(configuration.positionEncoding, edit)
    }
}
