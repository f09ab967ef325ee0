// Stand-in for the IntelliJ Platform: the editor's global settings (whitespace on save).
package com.intellij.openapi.editor.ex

object EditorSettingsExternalizable {
    var isEnsureNewLineAtEOF = false
    var isRemoveTrailingBlankLines = false
    var stripTrailingSpaces = "Changed"
    const val STRIP_TRAILING_SPACES_WHOLE = "Whole"
    fun getInstance() = this
}
