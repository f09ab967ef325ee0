/*
 * Forwards each typed character, and Enter as the character '\n', to
 * LanguageServerOnTypeFormatting, and always lets normal typing go on. OnTypeFormattingRequest
 * holds the editor, the document modification stamp and the caret position taken when the key was
 * typed. send asks the server, then on the EDT applies the returned edits only if the project is
 * still open and the stamp has not changed.
 */
package dev.j_a.ide.lsp.features.onTypeFormatting

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import kotlinx.coroutines.*
import org.eclipse.lsp4j.*

/** Typed characters and Enter (the newline trigger) go to [LanguageServerOnTypeFormatting]. */
internal class LanguageServerOnTypeFormattingHandler : TypedHandlerDelegate(), EnterHandlerDelegate {
    // The formatting result is ignored and CONTINUE is always returned, so typing never waits for
    // or depends on the server.
    override fun charTyped(c: Char, project: Project, editor: Editor, file: PsiFile) =
        LanguageServerOnTypeFormatting.processOnTypeFormatting(editor, file, c).let { TypedHandlerDelegate.Result.CONTINUE }

    override fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext) =
        LanguageServerOnTypeFormatting.processOnTypeFormatting(editor, file, '\n').let { EnterHandlerDelegate.Result.Continue }
}

/** `textDocument/onTypeFormatting`; the edits are applied only while the document is unchanged since the typing. */
internal class OnTypeFormattingRequest(
    private val editor: Editor, private val modificationStamp: Long, private val project: Project,
    private val configuration: LanguageServerConfiguration<*>, private val uri: DocumentUri, private val caretPosition: Position,
    private val triggerCharacter: Char, private val formattingOptions: FormattingOptions,
) {
    suspend fun send(server: SuspendingLanguageServer<*>) {
        val params = DocumentOnTypeFormattingParams(uri.asIdentifier(), formattingOptions, caretPosition, triggerCharacter.toString())
        // A null list, null entries or an empty list return early, without switching to the EDT.
        val edits = server.textDocumentService.onTypeFormatting(params)?.filterNotNull().orEmpty().ifEmpty { return }
        withContext(Dispatchers.EDT) {
            // Edits refer to the text as it was when the key was typed. For example, if the stamp
            // was 41 at typing time and another keystroke made it 42, the edits are dropped.
            if (!project.isDisposed && editor.document.modificationStamp == modificationStamp) ApplyTextEditsAction(editor, configuration, edits).applyEdits()
        }
    }
}
