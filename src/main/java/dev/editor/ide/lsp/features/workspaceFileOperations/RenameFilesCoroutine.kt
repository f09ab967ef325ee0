package dev.editor.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.application.writeAction
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.FileRename
import org.eclipse.lsp4j.RenameFilesParams
import org.eclipse.lsp4j.WorkspaceEdit

/**
 * Asks the server for the edit to make before files are renamed and applies it in a write action.
 */
internal suspend fun renameFilesCoroutine(
    server: SuspendingLanguageServer<*>,
    configuration: LanguageServerConfiguration<*>,
    files: List<FileRename>
) {
    val edit: WorkspaceEdit? = server.workspaceService.willRenameFiles(RenameFilesParams(files))

    if (edit == null) {
        return
    }

    writeAction(ApplyWorkspaceEditAction(configuration, edit))
}
