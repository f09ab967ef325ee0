/*
 * Converts between document offsets and LSP positions in the negotiated encoding. It walks the
 * line's code points and adds up each one's units in that encoding. toPosition clamps the offset
 * into the document and counts units from the line start. positionToOffset walks forward from the
 * line start until the requested units are reached or the line ends.
 */
package dev.j_a.ide.lsp.positionEncoding

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import org.eclipse.lsp4j.*

/** The position encoding negotiated with a server: an LSP [Position]'s character counts code units of it within the line. */
enum class PositionEncoding(val id: String) {
    UTF8("utf-8"), UTF16("utf-16"), UTF32("utf-32");

    fun toPosition(document: Document, offset: Int): Position {
        // Clamping means an out-of-range offset yields the position of the document's start or end
        // rather than throwing.
        val safeOffset = offset.coerceIn(0, document.textLength)
        val line = document.getLineNumber(safeOffset)
        return Position(line, unitsBetween(document.charsSequence, document.getLineStartOffset(line), safeOffset))
    }

    /** Converts an LSP position to a document offset; positions past the line's end clamp to it. */
    fun positionToOffset(document: Document, position: Position): Int {
        // A document without lines, or a negative line, gives offset 0. A line past the last one
        // gives the document's end.
        if (document.lineCount == 0 || position.line < 0) return 0
        if (position.line >= document.lineCount) return document.textLength
        val lineEnd = document.getLineEndOffset(position.line)
        val text = document.charsSequence
        var offset = document.getLineStartOffset(position.line)
        var units = 0
        // Example, UTF8 on the line "é=1": character 2 stops at offset 1, after é's two bytes.
        // Character 1 also gives offset 1, because the walk can't stop inside a code point.
        while (offset < lineEnd && units < position.character) {
            val cp = Character.codePointAt(text, offset)
            units += units(cp)
            offset += Character.charCount(cp)
        }
        return offset
    }

    fun rangeToTextRange(document: Document, range: Range) = TextRange(positionToOffset(document, range.start), positionToOffset(document, range.end))
    fun toLspRange(document: Document, range: TextRange) = Range(toPosition(document, range.startOffset), toPosition(document, range.endOffset))

    private fun unitsBetween(text: CharSequence, start: Int, end: Int): Int {
        // UTF-16 units are Java chars, so the distance needs no walk.
        if (this == UTF16) return end - start
        var offset = start
        var count = 0
        while (offset < end) {
            val cp = Character.codePointAt(text, offset)
            count += units(cp)
            offset += Character.charCount(cp)
        }
        return count
    }

    // UTF-8 byte counts: one byte below 0x80, two below 0x800, three below 0x10000, four above.
    private fun units(codePoint: Int) = when (this) {
        UTF16 -> Character.charCount(codePoint)
        UTF32 -> 1
        UTF8 -> when {
            codePoint < 0x80 -> 1
            codePoint < 0x800 -> 2
            codePoint < 0x10000 -> 3
            else -> 4
        }
    }

    companion object {
        /** Servers that name no encoding use utf-16. */
        fun of(id: String?): PositionEncoding = entries.firstOrNull { it.id == id } ?: UTF16
    }
}

/**
 * Function forms of the enum methods, for callers that hold the encoding as a separate value.
 */
fun rangeToTextRange(encoding: PositionEncoding, document: Document, range: Range) = encoding.rangeToTextRange(document, range)
fun toRange(encoding: PositionEncoding, document: Document, range: TextRange) = encoding.toLspRange(document, range)
