/*
 * Applies a language server's text edits to the editor's document inside a write action. Edit
 * positions are converted using the configuration's position encoding, so offsets match the
 * server's character counting.
 */
package dev.j_a.ide.lsp.features.onTypeFormatting

import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.features.documentSynchronization.TextEdits
import org.eclipse.lsp4j.TextEdit

internal class ApplyTextEditsAction(
    private val editor: Editor,
    private val configuration: LanguageServerConfiguration<*>,
    private val edits: List<TextEdit>
) {
    fun applyEdits() {
        TextEdits.applyTextEditsInWriteAction(
            editor.document,
            configuration.positionEncoding,
            edits
        )
    }
}
