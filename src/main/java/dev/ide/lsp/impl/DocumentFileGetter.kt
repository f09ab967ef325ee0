/*
 * Supplies, on each call, the virtual file behind the wrapped editor document, or null when the
 * file document manager has none.
 */
package dev.ide.lsp.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile

internal class DocumentFileGetter(private val document: Document) : () -> VirtualFile? {

    override fun invoke(): VirtualFile? = FileDocumentManager.getInstance().getFile(document)

}
