package dev.ide.lsp.features.documentHighlight

import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position

/** Converts a document offset to an LSP position using the server's position encoding. */
internal class PositionFromOffset(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int
) : () -> Position {
    override fun invoke(): Position = configuration.positionEncoding.toPosition(document, offset)
}
