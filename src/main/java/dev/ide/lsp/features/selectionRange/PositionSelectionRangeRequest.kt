/*
 * Fetches selection ranges for one editor offset by converting it to a protocol position and then
 * sending a selection range request through the server configuration.
 */
package dev.ide.lsp.features.selectionRange

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.SelectionRange
import org.eclipse.lsp4j.TextDocumentIdentifier

internal class PositionSelectionRangeRequest(
    private val configuration: LanguageServerConfiguration<*>,
    private val editor: Editor,
    private val offset: Int,
    private val identifier: TextDocumentIdentifier,
) : suspend () -> List<SelectionRange> {
    override suspend fun invoke(): List<SelectionRange> {
        // Only this conversion runs under a read lock, so the lock is not held while waiting for
        // the server.
        val position: Position = readAction(PositionLambda(configuration, editor, offset))
        return configuration.sendRequestAsync(SelectionRangeRequestSender(identifier, position))
    }
}
