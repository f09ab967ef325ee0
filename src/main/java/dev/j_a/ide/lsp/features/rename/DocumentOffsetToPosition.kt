/*
 * Converts a document offset to a protocol Position on each invocation, using the configuration's
 * position encoding to compute the line and character.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.openapi.editor.Document
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position

internal class DocumentOffsetToPosition(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int,
) : () -> Position {
    override fun invoke(): Position = configuration.positionEncoding.toPosition(document, offset)
}
