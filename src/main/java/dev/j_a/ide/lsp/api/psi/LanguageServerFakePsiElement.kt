package dev.j_a.ide.lsp.api.psi

import com.intellij.navigation.ItemPresentation
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.Range
import javax.swing.Icon

/**
 * A place in a file that a server named (a range and its text) standing in for a PSI element: the language
 * may have no PSI of its own. Navigating to it opens the file at the range's start.
 */
open class LanguageServerFakePsiElement(
    private val file: PsiFile,
    private val range: TextRange,
    private val presentableText: String,
    private val icon: Icon?,
) : PsiNamedElement, NavigationItem {
    override val containingFile: PsiFile get() = file
    override val textRange: TextRange get() = range
    override val parent get() = file
    override val name: String? get() = presentableText

    override val presentation: ItemPresentation
        get() = object : ItemPresentation {
            override val presentableText: String get() = this@LanguageServerFakePsiElement.presentableText
            override val locationString: String get() = file.name
            override fun getIcon(unused: Boolean): Icon? = icon
        }

    override fun getIcon(flags: Int): Icon? = icon

    override fun navigate(requestFocus: Boolean) {
        OpenFileDescriptor(file.project, file.virtualFile, range.startOffset).navigate(requestFocus)
    }

    override fun canNavigate(): Boolean = file.isValid

    override fun equals(other: Any?): Boolean =
        other is LanguageServerFakePsiElement && other.javaClass == javaClass && other.file == file && other.range == range

    override fun hashCode(): Int = file.hashCode() * 31 + range.hashCode()

    override fun toString(): String = "${javaClass.simpleName}($presentableText at ${file.name}$range)"
}

/** A fake element that names a symbol (a definition, an implementation, a super type, ...). */
open class NamedLanguageServerFakePsiElement(
    file: PsiFile,
    range: TextRange,
    name: String,
    icon: Icon?,
) : LanguageServerFakePsiElement(file, range, name, icon) {
    companion object {
        /** The element for [range] of the document at [uri], named by its text; null if the file is not found. */
        @JvmStatic
        fun of(project: Project, encoding: PositionEncoding, uri: DocumentUri, range: Range): NamedLanguageServerFakePsiElement? {
            val file = uri.findPsiFile(project) ?: return null
            val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return null
            val textRange = encoding.rangeToTextRange(document, range)
            return NamedLanguageServerFakePsiElement(file, textRange, document.getText(textRange), file.getIcon(0))
        }
    }
}
