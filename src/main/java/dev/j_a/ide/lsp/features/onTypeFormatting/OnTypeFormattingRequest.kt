package dev.j_a.ide.lsp.features.onTypeFormatting

import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams
import org.eclipse.lsp4j.FormattingOptions
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.services.LanguageServer

/**
 * `textDocument/onTypeFormatting` for the typed character. The edits are applied only while the
 * document is still the one the character was typed into ([modificationStamp]).
 */
internal class OnTypeFormattingRequest(
    private val editor: Editor,
    private val modificationStamp: Long,
    private val project: Project,
    private val configuration: LanguageServerConfiguration<*>,
    private val uri: DocumentUri,
    private val caretPosition: Position,
    private val triggerCharacter: Char,
    private val formattingOptions: FormattingOptions,
) {
    suspend fun send(server: SuspendingLanguageServer<out LanguageServer>) {
        val params = DocumentOnTypeFormattingParams(
            uri.asIdentifier(), formattingOptions, caretPosition, triggerCharacter.toString()
        )
        val edits = server.textDocument().onTypeFormatting(params)?.filterNotNull().orEmpty()
        if (edits.isEmpty()) return
        withContext(Dispatchers.EDT) {
            if (!project.isDisposed && editor.document.modificationStamp == modificationStamp) {
                ApplyTextEditsAction(editor, configuration, edits).applyEdits()
            }
        }
    }
}
