/*
 * Converts linked editing ranges into an editor TextRange when invoked, translating protocol
 * positions through the configuration's position encoding.
 */
package dev.j_a.ide.lsp.features.rename

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange
import org.eclipse.lsp4j.LinkedEditingRanges

internal class LinkedRangeToTextRange(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val ranges: LinkedEditingRanges,
) : () -> TextRange {
    /**
     * Only the first range is used, and first() throws if the server returned an empty range list.
     */
    override fun invoke(): TextRange =
        rangeToTextRange(
            encoding = configuration.positionEncoding,
            document = document,
            range = ranges.ranges.first(),
        )
}
