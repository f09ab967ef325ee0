/*
 * Looks up the document backing a PSI file through the project's document manager, returning null
 * when the file has no document.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

internal class DocumentSupplier(private val project: Project, private val file: PsiFile) :
    () -> Document? {
    override fun invoke(): Document? {
        return PsiDocumentManager.getInstance(project).getDocument(file)
    }
}
