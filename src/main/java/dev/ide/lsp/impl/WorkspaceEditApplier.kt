/*
 * Applies a WorkspaceEdit to local files and their editor documents. Text edits go through
 * TextEdits in a write action, using the given position encoding. Create, rename and delete
 * operations go through the VirtualFile API. A missing file raises IllegalArgumentException, which
 * stops the remaining changes, while changes already made stay applied.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.*
import dev.ide.lsp.features.documentSynchronization.TextEdits
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.*
import java.io.File

/** Applies a server's [WorkspaceEdit]: `documentChanges` (text edits and file operations, in order) if given, else `changes`. */
object WorkspaceEditApplier {
    @JvmStatic
    fun applyEdit(positionEncoding: PositionEncoding, edit: WorkspaceEdit) {
        edit.documentChanges?.let { changes ->
            for (change in changes) {
                if (change.isLeft) applyTextEdits(positionEncoding, change.left.textDocument.uri, change.left.edits)
                else applyResourceOperation(change.right)
            }
            // documentChanges wins: changes is ignored whenever documentChanges is non-null, even
            // when it is empty.
            return
        }
        edit.changes?.forEach { (uri, edits) -> applyTextEdits(positionEncoding, uri, edits) }
    }

    private fun applyTextEdits(positionEncoding: PositionEncoding, uri: String, edits: List<TextEdit>) {
        // An unresolvable URI and a file without a document both end in noFile.
        val document = FileDocumentManager.getInstance().getDocument(findFile(uri) ?: noFile(uri)) ?: noFile(uri)
        TextEdits.applyTextEditsInWriteAction(document, positionEncoding, edits)
    }

    private fun applyResourceOperation(operation: Any) {
        when (operation) {
            is CreateFile -> {
                val target = fileOf(operation.uri)
                // An existing file is never recreated. With overwrite its document text is
                // emptied; otherwise nothing happens.
                if (target.exists()) {
                    if (operation.options?.overwrite == true) findFile(operation.uri)?.let { FileDocumentManager.getInstance().getDocument(it)?.setText("") }
                    return
                }
                // parentOf first creates missing parent directories on disk, then looks the parent
                // up in the VFS.
                parentOf(target).createChildData(this, target.name)
            }
            is RenameFile -> {
                val file = findFile(operation.oldUri) ?: noFile(operation.oldUri)
                val target = fileOf(operation.newUri)
                // If the target exists, ignoreIfExists skips the rename and overwrite deletes the
                // target first; with neither, the rename fails.
                if (target.exists()) {
                    if (operation.options?.ignoreIfExists == true) return
                    if (operation.options?.overwrite != true) throw IllegalArgumentException("${operation.newUri} exists")
                    findFile(operation.newUri)?.delete(this)
                }
                val newParent = parentOf(target)
                // Move and rename are separate steps, so a rename within one directory does only
                // the second.
                if (newParent != file.parent) file.move(this, newParent)
                if (file.name != target.name) file.rename(this, target.name)
            }
            is DeleteFile -> {
                val file = findFile(operation.uri)
                // A missing file is an error unless ignoreIfNotExists is true.
                if (file == null && operation.options?.ignoreIfNotExists == true) return
                (file ?: noFile(operation.uri)).delete(this)
            }
        }
    }

    private fun noFile(uri: String): Nothing = throw IllegalArgumentException("No file for $uri")

    /**
     * Requires a URI that maps to a local path.
     */
    private fun fileOf(uri: String) = File(DocumentUri.of(uri).toPath()!!.toString())

    private fun parentOf(target: File) = LocalFileSystem.getInstance().findFileByNioPath(target.parentFile.apply { mkdirs() }.toPath())!!

    private fun findFile(uri: String): VirtualFile? =
        DocumentUri.of(uri).toPath()?.let { LocalFileSystem.getInstance().findFileByNioPath(it) }?.takeIf { it.isValid }
}
