/*
 * Converts a fixed document offset into an LSP position using the server configuration's position
 * encoding, so columns match what that server expects.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position

internal class CaretPositionSupplier(
    private val configuration: LanguageServerConfiguration<*>,
    private val editor: Editor,
    private val offset: Int,
) : () -> Position {
    override fun invoke(): Position =
        configuration.positionEncoding.toPosition(editor.document, offset)
}
