package dev.ide.lsp.features.workspaceSymbol

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.WorkspaceSymbol
import org.eclipse.lsp4j.WorkspaceSymbolLocation
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.services.LanguageServer

// Resolves the symbol at the server and yields its location, or null if the server resolved nothing
internal fun resolveSymbolLocation(
        symbol: WorkspaceSymbol,
): suspend (SuspendingLanguageServer<out LanguageServer>) -> Either<Location, WorkspaceSymbolLocation>? =
    { receiver -> receiver.workspaceService.resolveWorkspaceSymbol(symbol)?.location }
