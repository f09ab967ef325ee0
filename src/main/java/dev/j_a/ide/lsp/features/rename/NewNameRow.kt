package dev.j_a.ide.lsp.features.rename

import com.intellij.ui.dsl.builder.*

/** The rename dialog's row: a text field bound to [LanguageServerRenameDialog.newName]. */
internal class NewNameRow(private val dialog: LanguageServerRenameDialog) : (Row) -> Unit {
    override fun invoke(row: Row) {
        row.textField().bindText({ dialog.newName }, { dialog.newName = it })
    }
}
