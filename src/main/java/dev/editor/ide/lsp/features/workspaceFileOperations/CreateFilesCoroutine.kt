package dev.editor.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.application.writeAction
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.CreateFilesParams
import org.eclipse.lsp4j.FileCreate
import org.eclipse.lsp4j.WorkspaceEdit

/**
 * Asks the server for the edit to make before files are created and applies it in a write action.
 */
internal suspend fun createFilesCoroutine(
    server: SuspendingLanguageServer<*>,
    configuration: LanguageServerConfiguration<*>,
    files: List<FileCreate>
) {
    val edit: WorkspaceEdit? = server.workspaceService.willCreateFiles(CreateFilesParams(files))

    if (edit == null) {
        return
    }

    writeAction(ApplyWorkspaceEditAction(configuration, edit))
}
