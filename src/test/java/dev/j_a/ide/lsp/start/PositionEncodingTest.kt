/*
 * Checks PositionEncoding conversions between document offsets and LSP positions for UTF-16, UTF-8
 * and UTF-32, with round trips, clamping and lookup by name.
 */
package dev.j_a.ide.lsp.start

import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding.*
import org.eclipse.lsp4j.Position
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PositionEncodingTest {
    // "é" is 2 UTF-8 bytes, "😀" a surrogate pair (2 UTF-16 units, 4 UTF-8 bytes, 1 code point); x stands at offset 7
    private val document = Document("ab\ncé😀x\n")

    @Test
    fun `characters count the code units of the negotiated encoding, positions past a line end or the last line clamp`() {
        assertEquals(listOf(Position(1, 4), Position(1, 7), Position(1, 3)), listOf(UTF16, UTF8, UTF32).map { it.toPosition(document, 7) })
        for (encoding in PositionEncoding.entries) assertEquals(7, encoding.positionToOffset(document, encoding.toPosition(document, 7)), encoding.id)
        assertEquals(listOf(2, document.textLength), listOf(Position(0, 99), Position(9, 0)).map { UTF16.positionToOffset(document, it) })
        // A missing encoding name gives UTF-16.
        assertEquals(listOf(UTF16, UTF8), listOf(null, "utf-8").map { PositionEncoding.of(it) })
    }
}
