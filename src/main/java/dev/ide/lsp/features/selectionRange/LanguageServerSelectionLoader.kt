/*
 * Wraps the selection handler as a suspending function of a coroutine scope, so callers can fetch
 * language server selection ranges for an element at an editor offset.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope

internal class LanguageServerSelectionLoader(
    private val handler: LanguageServerExtendWordSelectionHandler,
    private val editor: Editor,
    private val element: PsiElement,
    private val offset: Int,
) : suspend (CoroutineScope) -> List<TextRange> {
    override suspend operator fun invoke(scope: CoroutineScope): List<TextRange> {
        return handler.getLanguageServerRanges(editor, element, offset)
    }
}
