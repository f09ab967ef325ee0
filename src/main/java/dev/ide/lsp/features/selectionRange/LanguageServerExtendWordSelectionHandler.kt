/*
 * Extends the editor selection with the language servers' `textDocument/selectionRange` answers.
 * `canSelect` gates on server support, `select` hands off to `SelectionRangesLambda`, and
 * `getLanguageServerRanges` turns the first server's answer into editor text ranges.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import kotlinx.coroutines.coroutineScope

/** Offers the selection ranges of `textDocument/selectionRange` at the caret, innermost first. */
class LanguageServerExtendWordSelectionHandler : ExtendWordSelectionHandler {
    /**
     * True when at least one server supports selection ranges, on both the server and client side,
     * for the element's file.
     */
    override fun canSelect(e: PsiElement) = configurations(e).isNotEmpty()

    override fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor) = SelectionRangesLambda(this, editor, e, cursorOffset)()

    suspend fun getLanguageServerRanges(editor: Editor, element: PsiElement, offset: Int): List<TextRange> {
        val identifier = DocumentUri.of(readAction { element.containingFile.virtualFile }).asIdentifier()
        // Servers are asked in turn; the first with a non-empty answer wins, and later servers are
        // not asked.
        for (configuration in readAction { configurations(element) }) {
            val selection = PositionSelectionRangeRequest(configuration, editor, offset, identifier)().firstOrNull() ?: continue
            // Walks from the innermost range up through its parents until a parent is null,
            // converting each with the server's position encoding.
            return readAction { generateSequence(selection) { it.parent }.map { configuration.positionEncoding.rangeToTextRange(editor.document, it.range) }.toList() }
        }
        // No server answered with a range.
        return emptyList()
    }

    private fun configurations(element: PsiElement) = LanguageServerManager.getInstance(element.project).findServerConfigurations {
        it.isSupported(element.containingFile.virtualFile, ServerFeatures.TextDocument.selectionRange, ClientFeatures.TextDocument.selectionRange)
    }
}

/**
 * Runs the loader inside `coroutineScope`, so the call returns only after every coroutine it
 * starts has finished.
 */
internal suspend fun computeSelectionRanges(handler: LanguageServerExtendWordSelectionHandler, editor: Editor, element: PsiElement, offset: Int) =
    coroutineScope(LanguageServerSelectionLoader(handler, editor, element, offset))

/** The selection ranges computed by a blocking call, as [WordSelectionReadAction] asks for them. */
internal typealias ResultRequest = SelectionRangesLambda
