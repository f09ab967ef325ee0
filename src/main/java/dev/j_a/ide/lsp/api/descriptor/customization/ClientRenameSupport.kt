package dev.j_a.ide.lsp.api.descriptor.customization

open class ClientRenameSupport {
    /** The rename dialog's message when [newName] may not replace [oldName]; null (the default) when it may. */
    open fun getValidationMessage(oldName: String, newName: String): String? = null
}
