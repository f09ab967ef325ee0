/*
 * Converts an offset in the editor's document to a protocol Position when invoked, computed in the
 * configuration's position encoding.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position

internal class OffsetToPosition(
    private val configuration: LanguageServerConfiguration<*>,
    private val editor: Editor,
    private val offset: Int,
) : () -> Position {
    override fun invoke(): Position = configuration.positionEncoding.toPosition(editor.document, offset)
}
