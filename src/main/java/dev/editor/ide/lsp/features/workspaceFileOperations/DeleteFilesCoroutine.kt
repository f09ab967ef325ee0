package dev.editor.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.application.writeAction
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.DeleteFilesParams
import org.eclipse.lsp4j.FileDelete
import org.eclipse.lsp4j.WorkspaceEdit

/**
 * Asks the server for the edit to make before files are deleted and applies it in a write action.
 */
internal suspend fun deleteFilesCoroutine(
    server: SuspendingLanguageServer<*>,
    configuration: LanguageServerConfiguration<*>,
    files: List<FileDelete>
) {
    val edit: WorkspaceEdit? = server.workspaceService.willDeleteFiles(DeleteFilesParams(files))

    if (edit == null) {
        return
    }

    writeAction(ApplyWorkspaceEditAction(configuration, edit))
}
