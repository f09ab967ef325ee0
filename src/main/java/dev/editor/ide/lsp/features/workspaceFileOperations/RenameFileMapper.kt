package dev.editor.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent

import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.FileRename

internal object RenameFileMapper : Function2<VFileEvent, DocumentUri, FileRename> {
    override fun invoke(event: VFileEvent, uri: DocumentUri): FileRename =
        FileRename(
            /* oldUri = */
            DocumentUri.ofLocalPath(
                when (event) {
                    is VFilePropertyChangeEvent -> event.oldPath
                    else -> (event as VFileMoveEvent).oldPath
                },
            ).value,
            /* newUri = */
            DocumentUri.ofLocalPath(
                when (event) {
                    is VFilePropertyChangeEvent -> event.newPath
                    else -> (event as VFileMoveEvent).newPath
                },
            ).value,
        )
}
