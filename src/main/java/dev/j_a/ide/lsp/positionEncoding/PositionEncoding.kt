package dev.j_a.ide.lsp.positionEncoding

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

/**
 * The position encoding negotiated with a server (`utf-16` unless the server chose `utf-8` or `utf-32`):
 * an LSP [Position]'s character counts code units of this encoding within the line.
 */
enum class PositionEncoding(val id: String) {
    UTF8("utf-8"), UTF16("utf-16"), UTF32("utf-32");

    /** Converts a document offset to an LSP position. */
    fun toPosition(document: Document, offset: Int): Position {
        val safeOffset = offset.coerceIn(0, document.textLength)
        val line = document.getLineNumber(safeOffset)
        val lineStart = document.getLineStartOffset(line)
        val text = document.charsSequence
        return Position(line, unitsBetween(text, lineStart, safeOffset))
    }

    fun offsetToPosition(document: Document, offset: Int): Position = toPosition(document, offset)

    fun positionToLsp(document: Document, offset: Int): Position = toPosition(document, offset)

    /** Converts an LSP position to a document offset; positions past the line's end clamp to it. */
    fun positionToOffset(document: Document, position: Position): Int {
        if (document.lineCount == 0) return 0
        if (position.line < 0) return 0
        if (position.line >= document.lineCount) return document.textLength
        val lineStart = document.getLineStartOffset(position.line)
        val lineEnd = document.getLineEndOffset(position.line)
        val text = document.charsSequence
        var offset = lineStart
        var units = 0
        while (offset < lineEnd && units < position.character) {
            val cp = Character.codePointAt(text, offset)
            val chars = Character.charCount(cp)
            units += units(cp)
            offset += chars
        }
        return offset
    }

    fun rangeToTextRange(document: Document, range: Range): TextRange =
        TextRange(positionToOffset(document, range.start), positionToOffset(document, range.end))

    fun toLspRange(document: Document, range: TextRange): Range =
        Range(toPosition(document, range.startOffset), toPosition(document, range.endOffset))

    private fun unitsBetween(text: CharSequence, start: Int, end: Int): Int {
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

    private fun units(codePoint: Int): Int = when (this) {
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
        /** The encoding of the server's `positionEncoding` answer; servers that name none use utf-16. */
        fun of(id: String?): PositionEncoding = entries.firstOrNull { it.id == id } ?: UTF16
    }
}

fun rangeToTextRange(encoding: PositionEncoding, document: Document, range: Range): TextRange =
    encoding.rangeToTextRange(document, range)

fun toRange(encoding: PositionEncoding, document: Document, range: TextRange): Range =
    encoding.toLspRange(document, range)

fun toLspRange(encoding: PositionEncoding, document: Document, range: TextRange): Range =
    encoding.toLspRange(document, range)
