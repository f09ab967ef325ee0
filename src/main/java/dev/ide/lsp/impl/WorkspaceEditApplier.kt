package dev.ide.lsp.impl

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import dev.ide.lsp.features.documentSynchronization.TextEdits
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.CreateFile
import org.eclipse.lsp4j.DeleteFile
import org.eclipse.lsp4j.RenameFile
import org.eclipse.lsp4j.TextDocumentEdit
import org.eclipse.lsp4j.TextEdit
import org.eclipse.lsp4j.WorkspaceEdit
import java.io.File

/**
 * Applies a server's [WorkspaceEdit] to the documents and files: `documentChanges` (text edits and
 * create / rename / delete operations, in order) if given, else `changes`. Runs inside a write command.
 */
object WorkspaceEditApplier {
    @JvmStatic
    fun applyEdit(positionEncoding: PositionEncoding, edit: WorkspaceEdit) {
        val documentChanges = edit.documentChanges
        if (documentChanges != null) {
            for (change in documentChanges) {
                if (change.isLeft) applyTextEdits(positionEncoding, change.left.textDocument.uri, change.left.edits)
                else applyResourceOperation(change.right)
            }
            return
        }
        edit.changes?.forEach { (uri, edits) -> applyTextEdits(positionEncoding, uri, edits) }
    }

    private fun applyTextEdits(positionEncoding: PositionEncoding, uri: String, edits: List<TextEdit>) {
        val file = findFile(uri) ?: throw IllegalArgumentException("No file for $uri")
        val document = FileDocumentManager.getInstance().getDocument(file) ?: throw IllegalArgumentException("No document for $uri")
        TextEdits.applyTextEditsInWriteAction(document, positionEncoding, edits)
    }

    private fun applyResourceOperation(operation: Any) {
        when (operation) {
            is CreateFile -> {
                val target = File(DocumentUri.of(operation.uri).toPath()!!.toString())
                if (target.exists()) {
                    if (operation.options?.overwrite == true) findFile(operation.uri)?.let { setText(it, "") }
                    return
                }
                val parent = LocalFileSystem.getInstance().findFileByNioPath(target.parentFile.apply { mkdirs() }.toPath())!!
                parent.createChildData(this, target.name)
            }
            is RenameFile -> {
                val file = findFile(operation.oldUri) ?: throw IllegalArgumentException("No file for ${operation.oldUri}")
                val target = File(DocumentUri.of(operation.newUri).toPath()!!.toString())
                if (target.exists()) {
                    if (operation.options?.ignoreIfExists == true) return
                    if (operation.options?.overwrite != true) throw IllegalArgumentException("${operation.newUri} exists")
                    findFile(operation.newUri)?.delete(this)
                }
                val newParent = LocalFileSystem.getInstance().findFileByNioPath(target.parentFile.apply { mkdirs() }.toPath())!!
                if (newParent != file.parent) file.move(this, newParent)
                if (file.name != target.name) file.rename(this, target.name)
            }
            is DeleteFile -> {
                val file = findFile(operation.uri)
                if (file == null) {
                    if (operation.options?.ignoreIfNotExists == true) return
                    throw IllegalArgumentException("No file for ${operation.uri}")
                }
                file.delete(this)
            }
        }
    }

    private fun setText(file: VirtualFile, text: String) {
        FileDocumentManager.getInstance().getDocument(file)?.setText(text)
    }

    private fun findFile(uri: String): VirtualFile? =
        DocumentUri.of(uri).toPath()?.let { LocalFileSystem.getInstance().findFileByNioPath(it) }?.takeIf { it.isValid }
}
