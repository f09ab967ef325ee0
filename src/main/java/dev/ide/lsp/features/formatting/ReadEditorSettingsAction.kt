package dev.ide.lsp.features.formatting

import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Reads the code style of the request (tabs) and the editor's whitespace settings for [file]. */
internal class ReadEditorSettingsAction(
    private val file: VirtualFile,
    private val provider: FormattingProvider,
    private val fileType: FileType,
) : () -> EditorSettings {
    override fun invoke(): EditorSettings {
        val codeStyle = provider.session()?.context?.codeStyleSettings
        val editorSettings = EditorSettingsExternalizable.getInstance()
        return EditorSettings(
            uri = DocumentUri.of(file),
            tabSize = codeStyle?.getTabSize(fileType) ?: 4,
            useTabs = codeStyle?.useTabCharacter(fileType) ?: false,
            trimTrailingWhitespace =
                editorSettings.stripTrailingSpaces == EditorSettingsExternalizable.STRIP_TRAILING_SPACES_WHOLE,
            trimFinalNewlines = editorSettings.isRemoveTrailingBlankLines,
            insertFinalNewline = editorSettings.isEnsureNewLineAtEOF,
        )
    }
}
