/*
 * Holds one element and offset so that invoking the object blocks the caller until
 * computeSelectionRanges returns IntelliJ text ranges.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement

/**
 * Computes the selection ranges at the given offset, blocking on a cancellable coroutine.
 */
internal class SelectionRangesLambda(
    private val handler: LanguageServerExtendWordSelectionHandler,
    private val editor: Editor,
    private val element: PsiElement,
    private val offset: Int
) : () -> List<com.intellij.openapi.util.TextRange> {
    /**
     * runBlockingCancellable lets cancellation of the calling job or progress indicator abort the
     * suspending computation.
     */
    fun computeRanges(): List<com.intellij.openapi.util.TextRange> {
        return runBlockingCancellable {
            computeSelectionRanges(handler, editor, element, offset)
        }
    }

    /**
     * Invocation only delegates to computeRanges, so each call runs a fresh computation.
     */
    override fun invoke(): List<com.intellij.openapi.util.TextRange> = computeRanges()
}
