/*
 * Turns a file-creation event and its already-resolved URI into an LSP FileCreate.
 */
package dev.editor.ide.lsp.features.workspaceFileOperations

import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent

import dev.j_a.ide.lsp.api.uri.DocumentUri

import org.eclipse.lsp4j.FileCreate

internal object FileCreateMapper : Function2<VFileCreateEvent, DocumentUri, FileCreate> {
    /**
     * Only the URI's string value is copied into the result, so no field of the event affects it.
     */
    override fun invoke(event: VFileCreateEvent, uri: DocumentUri): FileCreate = FileCreate(uri.value)
}
