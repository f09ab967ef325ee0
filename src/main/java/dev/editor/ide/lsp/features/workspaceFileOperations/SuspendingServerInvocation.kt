/*
 * Runs a server operation passed in as a suspending extension lambda on this server, handing it a
 * configuration and a file list, and suspends until that operation returns.
 */
package dev.editor.ide.lsp.features.workspaceFileOperations

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer

import org.eclipse.lsp4j.services.LanguageServer

/** Runs [action] on this server with the given [configuration] and [files]. */
internal suspend fun <T> SuspendingLanguageServer<out LanguageServer>.suspendingServerInvocation(
    action:
        suspend SuspendingLanguageServer<out LanguageServer>.(
            LanguageServerConfiguration<*>,
            List<T>,
        ) -> Unit,
    configuration: LanguageServerConfiguration<*>,
    files: List<T>,
) {
    // An exception thrown by the action reaches the caller unchanged.
    this.action(configuration, files)
}
