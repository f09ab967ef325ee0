package dev.j_a.ide.lsp.features.rename

import com.intellij.ui.dsl.builder.Panel

internal class RenameDialogPanel(
    private val dialog: LanguageServerRenameDialog,
) : (Panel) -> Unit {
    override fun invoke(panel: Panel) = this.buildRow(panel)

    fun buildRow(panel: Panel) {
        // The row's contents come from NewNameRow, which receives the dialog.
        panel.row(init = NewNameRow(dialog))
    }
}
