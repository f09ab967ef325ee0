package dev.editor.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent

import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.FileDelete

internal object DeleteFileMapper : Function2<VFileDeleteEvent, DocumentUri, FileDelete> {
    override fun invoke(event: VFileDeleteEvent, uri: DocumentUri): FileDelete = FileDelete(uri.value)
}
