/*
 * Sends an LSP implementation request for one document position and returns the server's answer: a
 * list of plain locations, a list of location links, or null.
 */
package dev.j_a.ide.lsp.features.implementation

import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.ImplementationParams
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

internal class ImplementationRequest(private val uri: DocumentUri, private val position: Position) {
    suspend fun request(
        server: SuspendingLanguageServer<out LanguageServer>,
    ): Either<List<Location>, List<LocationLink>>? {
        // The URI is wrapped as a text document identifier, and the call suspends until the server
        // responds.
        return server.textDocumentService.implementation(
            ImplementationParams(uri.asIdentifier(), position),
        )
    }
}
