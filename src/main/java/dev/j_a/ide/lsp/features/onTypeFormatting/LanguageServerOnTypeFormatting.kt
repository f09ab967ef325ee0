/*
 * Handles a typed character by finding the first configured language server that supports on-type
 * formatting for the file. It checks the character against that server's trigger characters, then
 * builds formatting options from code style and editor settings. It then sends a request carrying
 * the document's modification stamp and the caret position. The caller must hold write access.
 * Nothing is sent if no server matches, the server returns no options, or the character is not a
 * trigger.
 */
package dev.j_a.ide.lsp.features.onTypeFormatting

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.FormattingOptions

object LanguageServerOnTypeFormatting {

    private val trailingSpacesValue = "" /*language=text*/

    fun processOnTypeFormatting(editor: Editor, file: PsiFile, typedCharacter: Char) {
        ThreadingAssertions.assertWriteAccess()
        val project = file.project; val virtualFile = editor.virtualFile

        // Only the first matching configuration is used, even if several servers support the
        // feature.
        val serverConfiguration = LanguageServerManager.getInstance(project).serverConfigurations()
            .find {
                it.isSupported(
                    virtualFile,
                    ServerFeatures.TextDocument.onTypeFormatting,
                    ClientFeatures.TextDocument.onTypeFormatting
                )
            }
            ?: return

        val options = serverConfiguration.getValueIfSupported(
            virtualFile,
            ServerFeatures.TextDocument.onTypeFormatting,
            ClientFeatures.TextDocument.onTypeFormatting
        )
            ?: return

        // Only the first character of each trigger string is kept; for example, triggers "}" and
        // ";" give the set {'}', ';'}.
        val triggerTokens = mutableSetOf(options.firstTriggerCharacter[0])
        options.moreTriggerCharacter?.forEach { triggerTokens.add(it[0]) }
        if (typedCharacter !in triggerTokens) return

        val fileType = file.fileType
        val defaultSettings = EditorSettingsExternalizable.getInstance()
        val codeStyleSettings = CodeStyle.getSettings(file)

        // Tab use and tab size come from the file type's code style, while the newline and
        // trailing-blank-line flags come from global editor settings.
        val formattingOptions = FormattingOptions().apply {
            isInsertSpaces = !codeStyleSettings.useTabCharacter(fileType)
            tabSize = codeStyleSettings.getTabSize(fileType)
            isInsertFinalNewline = defaultSettings.isEnsureNewLineAtEOF
            isTrimFinalNewlines = defaultSettings.isRemoveTrailingBlankLines
            // Trailing whitespace trimming is requested only when the editor setting equals
            // trailingSpacesValue.
            isTrimTrailingWhitespace = defaultSettings.stripTrailingSpaces == trailingSpacesValue
        }

        // The caret offset is converted with the server's position encoding, and the request's
        // send method is handed to the configuration to run.
        serverConfiguration.sendRequest(
            OnTypeFormattingRequest(
                editor,
                editor.document.modificationStamp,
                project,
                serverConfiguration,
                uri = DocumentUri.of(virtualFile),
                caretPosition = serverConfiguration.positionEncoding.toPosition(editor.document, editor.caretModel.offset),
                triggerCharacter = typedCharacter,
                formattingOptions
            )::send
        )
    }
}
