package dev.ide.lsp.features.formatting

import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.TextDocumentIdentifier

/** The editor settings of one formatted document, read under a read action. */
internal class EditorSettings(
    private val uri: DocumentUri,
    private val tabSize: Int,
    private val useTabs: Boolean,
    private val trimTrailingWhitespace: Boolean,
    private val trimFinalNewlines: Boolean,
    private val insertFinalNewline: Boolean,
) {
    fun documentIdentifier(): TextDocumentIdentifier = uri.asIdentifier()
    fun tabSize(): Int = tabSize
    fun useTabs(): Boolean = useTabs
    fun trimTrailingWhitespace(): Boolean = trimTrailingWhitespace
    fun trimFinalNewlines(): Boolean = trimFinalNewlines
    fun insertFinalNewline(): Boolean = insertFinalNewline
}
