package dev.j_a.ide.lsp.api.features.hierarchy

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding

/**
 * The element of a hierarchy node: the file and range of [item], looked up only when first asked for
 * (a hierarchy lists items of files that nobody has opened yet).
 */
class LazyHierarchyPsiElement(
    override val project: Project,
    val item: LanguageServerHierarchyItem,
    private val positionEncoding: PositionEncoding,
) : PsiElement, Navigatable {

    private val target: Pair<PsiFile, TextRange>? by lazy {
        runReadAction {
            val uri = DocumentUri.of(item.uri)
            val file = uri.findPsiFile(project) ?: return@runReadAction null
            val document = uri.findDocument(project) ?: return@runReadAction null
            file to positionEncoding.rangeToTextRange(document, item.range)
        }
    }

    override val containingFile: PsiFile
        get() = target?.first ?: throw IllegalStateException("File not found: " + item.uri)

    override val textRange: TextRange
        get() = target?.second ?: throw IllegalStateException("File not found: " + item.uri)

    override val isValid: Boolean get() = target?.first?.isValid == true

    override fun canNavigate(): Boolean = isValid

    override fun navigate(requestFocus: Boolean) {
        val (file, range) = target ?: return
        OpenFileDescriptor(project, file.virtualFile, range.startOffset).navigate(requestFocus)
    }
}
