/*
 * Sends one formatting request to a language server and returns the server's text edits, choosing
 * whole-document or range formatting from the optional range, with both requests built from the
 * editor settings' document identifier and the given options.
 */
package dev.ide.lsp.features.formatting

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DocumentFormattingParams
import org.eclipse.lsp4j.DocumentRangeFormattingParams
import org.eclipse.lsp4j.FormattingOptions
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextEdit
import org.eclipse.lsp4j.services.LanguageServer

/** The formatting request sent to the [server]. `range == null` formats the whole document. */
internal class FormatRequestLambda(
    private val range: Range?,
    private val settings: EditorSettings,
    private val options: FormattingOptions,
) {
    /**
     * Suspends until the server's text document service answers, then passes its edit list back as
     * is.
     */
    suspend operator fun invoke(
        server: SuspendingLanguageServer<out LanguageServer>
    ): List<TextEdit?> {
        val service = server.textDocumentService
        // Both branches send the same identifier and options, and only the range request carries
        // the range.
        return if (range == null)
            service.formatting(
                DocumentFormattingParams(settings.documentIdentifier(), options)
            )
        else
            service.rangeFormatting(
                DocumentRangeFormattingParams(settings.documentIdentifier(), options, range)
            )
    }
}
