/*
 * Turns sets of added and removed folder files into an LSP WorkspaceFoldersChangeEvent, converting
 * each file with WorkspaceFolders.toWorkspaceFolder. Empty sets yield empty lists, and each set's
 * iteration order sets the order of its list.
 */
package dev.ide.lsp.features.workspaceFolders

import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.impl.WorkspaceFolders
import org.eclipse.lsp4j.WorkspaceFoldersChangeEvent

internal class FolderChangeEventBuilder(val added: Set<VirtualFile>, val removed: Set<VirtualFile>) :
        Function0<WorkspaceFoldersChangeEvent> {
    override operator fun invoke(): WorkspaceFoldersChangeEvent {
        return WorkspaceFoldersChangeEvent(
                added.map { t -> WorkspaceFolders.toWorkspaceFolder(t) },
                removed.map { t -> WorkspaceFolders.toWorkspaceFolder(t) }
        )
    }
}
