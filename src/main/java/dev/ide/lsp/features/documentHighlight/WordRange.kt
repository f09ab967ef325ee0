package dev.ide.lsp.features.documentHighlight

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import dev.j_a.ide.lsp.api.LanguageServerConfiguration

/** Range of the word at the offset, as defined by the server's word selection support. */
internal class WordRange(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val offset: Int,
    private val handler: LanguageServerHighlightUsagesHandler
) : () -> TextRange {
    override fun invoke(): TextRange =
        configuration.descriptor.clientCustomization.wordSelectionSupport.expandToWord(document, offset, handler.file)
}
