package dev.j_a.ide.lsp.api.descriptor.customization

/** How the client renames through the server; the default accepts every new name and leaves the check to the server. */
open class ClientRenameSupport {
    /** The message shown in the rename dialog when [newName] may not replace [oldName], or null when it may. */
    open fun getValidationMessage(oldName: String, newName: String): String? = null
}
