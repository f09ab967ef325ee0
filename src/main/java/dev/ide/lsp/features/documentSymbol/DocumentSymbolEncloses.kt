package dev.ide.lsp.features.documentSymbol

import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.DocumentSymbol

/** Whether the symbol's whole range (start and end included) holds [offset] of [document]. */
internal fun DocumentSymbol.encloses(offset: Int, document: Document, encoding: PositionEncoding): Boolean {
    val textRange = encoding.rangeToTextRange(document, range)
    return offset >= textRange.startOffset && offset <= textRange.endOffset
}
