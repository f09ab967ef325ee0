/*
 * Defers turning one editor offset into an LSP Position until the function object is invoked.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position

/** Computes the LSP client Position for a document offset. */
internal class PositionLambda(
    private val configuration: LanguageServerConfiguration<*>,
    private val editor: Editor,
    private val offset: Int,
) : () -> Position {
    /**
     * The configuration's position encoding decides how the offset maps to a line and character.
     */
    override operator fun invoke(): Position = with(configuration.positionEncoding) {
        toPosition(editor.document, offset)
    }
}
