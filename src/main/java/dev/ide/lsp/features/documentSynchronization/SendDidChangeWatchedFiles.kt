/*
 * Sends a batch of file events to a language server as one didChangeWatchedFiles notification
 * through its workspace service.
 */
package dev.ide.lsp.features.documentSynchronization

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DidChangeWatchedFilesParams
import org.eclipse.lsp4j.FileEvent
import org.eclipse.lsp4j.services.LanguageServer

internal class SendDidChangeWatchedFiles(private val changes: List<FileEvent>) {
    suspend operator fun invoke(
        receiver: SuspendingLanguageServer<out LanguageServer>
    ): Unit {
        // The whole list goes into a single params object.
        return receiver.workspaceService.didChangeWatchedFiles(DidChangeWatchedFilesParams(changes))
    }
}
