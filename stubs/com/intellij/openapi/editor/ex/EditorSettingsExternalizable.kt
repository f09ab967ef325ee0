// Stand-in for the IntelliJ Platform: the editor's global settings (whitespace on save).
package com.intellij.openapi.editor.ex

class EditorSettingsExternalizable private constructor() {
    var isEnsureNewLineAtEOF: Boolean = false
    var isRemoveTrailingBlankLines: Boolean = false
    var stripTrailingSpaces: String = STRIP_TRAILING_SPACES_CHANGED

    companion object {
        const val STRIP_TRAILING_SPACES_NONE = "None"
        const val STRIP_TRAILING_SPACES_CHANGED = "Changed"
        const val STRIP_TRAILING_SPACES_WHOLE = "Whole"
        private val instance = EditorSettingsExternalizable()

        @JvmStatic
        fun getInstance(): EditorSettingsExternalizable = instance
    }
}
