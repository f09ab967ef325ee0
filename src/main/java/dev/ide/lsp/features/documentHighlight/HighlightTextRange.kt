/*
 * Wraps one document highlight as a function that maps its LSP range to an editor text range.
 */
package dev.ide.lsp.features.documentHighlight

import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.DocumentHighlight

/** Editor text range of a document highlight. */
internal class HighlightTextRange(
    private val configuration: LanguageServerConfiguration<*>,
    private val handler: LanguageServerHighlightUsagesHandler,
    private val highlight: DocumentHighlight
) : () -> TextRange {
    /**
     * Reads the editor document when called and converts the range with the server's position
     * encoding.
     */
    override fun invoke(): TextRange = configuration.positionEncoding.rangeToTextRange(handler.editor.document, highlight.range)
}
