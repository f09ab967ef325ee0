package dev.ide.lsp.features.documentSynchronization

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.*
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.TextEdit

/** Applies LSP text edits to a document. */
object TextEdits {
    /**
     * Applies [textEdits] (ranges of the document as it is now, not overlapping) in a write action: all ranges
     * are turned into offsets first, then the edits are applied from the document's end to its start.
     */
    @JvmStatic
    fun applyTextEditsInWriteAction(document: Document, positionEncoding: PositionEncoding, textEdits: List<TextEdit>) {
        runWriteAction {
            val edits = textEdits.mapIndexed { index, edit ->
                EditAt(positionEncoding.rangeToTextRange(document, edit.range), index, edit.newText)
            }
            // From the end to the start; of edits at one offset the later goes first, so inserts keep the server's order
            for (edit in edits.sortedWith(compareByDescending<EditAt> { it.range.startOffset }.thenByDescending { it.index })) {
                document.replaceString(edit.range.startOffset, edit.range.endOffset, edit.text)
            }
        }
    }

    private class EditAt(val range: TextRange, val index: Int, val text: String)

    @JvmStatic
    fun applyRangeMarkersWithTextInWriteAction(document: Document, markers: List<Pair<RangeMarker, String>>) {
        runWriteAction {
            for ((marker, text) in markers) {
                if (marker.isValid) document.replaceString(marker.startOffset, marker.endOffset, text)
                marker.dispose()
            }
        }
    }
}
