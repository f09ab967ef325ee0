/*
 * Computes the starting text for a rename by resolving a TextRange and returning that slice of the
 * document's text. The range comes from the server's prepare-rename reply or from the language's
 * identifier lookup. When no range is found, the result is null.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior
import org.eclipse.lsp4j.PrepareRenameResult
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.jsonrpc.messages.Either3

internal class PrepareRenameText(
    private val editor: Editor,
    private val result: Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>?,
    private val configuration: LanguageServerConfiguration<*>,
    private val offset: Int,
) : () -> String? {
    override fun invoke(): String? {
        val originalText = editor.document.charsSequence
        val range =
            findRange() ?: return null

        return range.subSequence(originalText)?.toString()
    }

    // Without a prepare-rename result, or when the server asks for default behavior, the identifier at the offset is used
    private fun findRange(): TextRange? =
        when {
            result == null -> identifierRange()

            // A bare Range reply is converted to document offsets using the configured position
            // encoding.
            result.isFirst ->
                rangeToTextRange(
                    encoding = configuration.positionEncoding,
                    document = editor.document,
                    range = result.first,
                )

            // For a PrepareRenameResult only its range is read, and its placeholder text is
            // ignored.
            result.isSecond ->
                rangeToTextRange(
                    encoding = configuration.positionEncoding,
                    document = editor.document,
                    range = result.second.range,
                )

            // A default-behavior reply whose flag is false reaches the else branch and yields no
            // range, so no text.
            result.isThird && result.third.isDefaultBehavior -> identifierRange()

            else -> null
        }

    /**
     * Identifier lookup comes from the client customization's syntax support and may return null.
     */
    private fun identifierRange(): TextRange? =
        configuration
            .descriptor
            .clientCustomization
            .languageSyntaxSupport
            .findIdentifierRange(editor.document, offset, null)
}
