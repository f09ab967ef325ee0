package dev.j_a.ide.lsp.features.codeAction

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

/** Looks up the editor document for the supplied [file] under a captured [project]. */
internal class DocumentLookupLambda(
    private val project: Project,
    private val file: PsiFile,
) : () -> Document? {
    override fun invoke(): Document? =
        PsiDocumentManager
            .getInstance(project)
            .getDocument(file)
}
