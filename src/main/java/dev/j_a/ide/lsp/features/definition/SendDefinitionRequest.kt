/*
 * Sends a textDocument/definition request for one document position through the configuration's
 * async request helper, suspending until the server replies.
 */
package dev.j_a.ide.lsp.features.definition

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.DefinitionParams
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.jsonrpc.messages.Either

internal class SendDefinitionRequest(
    private val configuration: LanguageServerConfiguration<*>,
    private val uri: DocumentUri,
    private val position: Position,
) {
    /**
     * The document URI is sent as a text document identifier, and the reply is Locations,
     * LocationLinks or null.
     */
    suspend fun runRequest(): Either<List<Location>, List<LocationLink>>? =
        configuration.sendRequestAsync {
            it.textDocumentService
                .definition(DefinitionParams(uri.asIdentifier(), position))
        }
}
