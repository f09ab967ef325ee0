/*
 * Sends a selection range request to a language server for one document position and returns the
 * server's reply.
 */
package dev.ide.lsp.features.selectionRange

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.SelectionRange
import org.eclipse.lsp4j.SelectionRangeParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

internal class SelectionRangeRequestSender(
    private val identifier: TextDocumentIdentifier,
    private val position: Position,
) : suspend (SuspendingLanguageServer<out LanguageServer>) -> List<SelectionRange> {
    override suspend operator fun invoke(languageServer: SuspendingLanguageServer<out LanguageServer>): List<SelectionRange> =
        languageServer.textDocumentService
            .selectionRange(SelectionRangeParams(identifier, listOf(position)))
}
