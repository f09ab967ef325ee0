/*
 * Gives a hierarchy node a PSI element whose file and text range come from the server's URI and
 * LSP range, converted through the server's position encoding.
 */
package dev.j_a.ide.lsp.api.features.hierarchy

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding

/** The element of a hierarchy node: the file and range of [item], looked up only when first asked for. */
class LazyHierarchyPsiElement(override val project: Project, val item: LanguageServerHierarchyItem, private val positionEncoding: PositionEncoding) :
    PsiElement, Navigatable {
    /**
     * Computed once under a read action; a missing document or PSI file is cached as null, after
     * which the file members throw and isValid stays false.
     */
    private val target by lazy {
        runReadAction {
            val uri = DocumentUri.of(item.uri)
            val document = uri.findDocument(project) ?: return@runReadAction null
            (uri.findPsiFile(project) ?: return@runReadAction null) to positionEncoding.rangeToTextRange(document, item.range)
        }
    }

    override val containingFile get() = target?.first ?: error("File not found: " + item.uri)
    override val textRange get() = target?.second ?: error("File not found: " + item.uri)
    override val isValid get() = target?.first?.isValid == true

    override fun canNavigate() = isValid

    override fun navigate(requestFocus: Boolean) {
        // Does nothing when the target was not found.
        val (file, range) = target ?: return
        OpenFileDescriptor(project, file.virtualFile, range.startOffset).navigate(requestFocus)
    }
}
