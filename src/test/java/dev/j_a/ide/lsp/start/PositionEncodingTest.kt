package dev.j_a.ide.lsp.start

import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.Position
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PositionEncodingTest {
    // "é" is 2 UTF-8 bytes, "😀" a surrogate pair (2 UTF-16 units, 4 UTF-8 bytes, 1 code point)
    private val document = Document("ab\ncé😀x\n")
    private val offsetOfX = 3 + 1 + 1 + 2

    @Test
    fun `characters count the code units of the negotiated encoding`() {
        assertEquals(Position(1, 4), PositionEncoding.UTF16.toPosition(document, offsetOfX))
        assertEquals(Position(1, 7), PositionEncoding.UTF8.toPosition(document, offsetOfX))
        assertEquals(Position(1, 3), PositionEncoding.UTF32.toPosition(document, offsetOfX))
        for (encoding in PositionEncoding.entries) {
            assertEquals(offsetOfX, encoding.positionToOffset(document, encoding.toPosition(document, offsetOfX)), encoding.id)
        }
    }

    @Test
    fun `positions past a line end or the last line clamp`() {
        assertEquals(2, PositionEncoding.UTF16.positionToOffset(document, Position(0, 99)))
        assertEquals(document.textLength, PositionEncoding.UTF16.positionToOffset(document, Position(9, 0)))
        assertEquals(PositionEncoding.UTF16, PositionEncoding.of(null))
        assertEquals(PositionEncoding.UTF8, PositionEncoding.of("utf-8"))
    }
}
