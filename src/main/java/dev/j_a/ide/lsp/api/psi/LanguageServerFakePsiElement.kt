/*
 * Lets a file range reported by a server act as a named, navigable PSI element. Name and
 * presentation text are the given string, the location string is the file name, and navigation
 * opens the file at the range start. `NamedLanguageServerFakePsiElement.of` builds one from a URI
 * and an LSP range, converting the range with the server's position encoding.
 */
package dev.j_a.ide.lsp.api.psi

import com.intellij.navigation.*
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*
import dev.j_a.ide.lsp.api.uri.DocumentUri
import dev.j_a.ide.lsp.positionEncoding.PositionEncoding
import org.eclipse.lsp4j.Range
import javax.swing.Icon

/** A range of a file that a server named, standing in for a PSI element (the language may have none). */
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

    override fun getIcon(flags: Int) = icon
    override fun navigate(requestFocus: Boolean) = OpenFileDescriptor(file.project, file.virtualFile, range.startOffset).navigate(requestFocus)
    override fun canNavigate() = file.isValid
    /**
     * Equality ignores text and icon: two elements are equal only when they have the same class
     * and equal file and range, and hashCode uses just those two.
     */
    override fun equals(other: Any?): Boolean =
        other is LanguageServerFakePsiElement && other.javaClass == javaClass && other.file == file && other.range == range

    override fun hashCode() = file.hashCode() * 31 + range.hashCode()
    override fun toString() = "${javaClass.simpleName}($presentableText at ${file.name}$range)"
}

open class NamedLanguageServerFakePsiElement(file: PsiFile, range: TextRange, name: String, icon: Icon?) : LanguageServerFakePsiElement(file, range, name, icon) {
    companion object {
        @JvmStatic
        fun of(project: Project, encoding: PositionEncoding, uri: DocumentUri, range: Range): NamedLanguageServerFakePsiElement? {
            // Null when the URI has no PSI file or the file has no document.
            val file = uri.findPsiFile(project) ?: return null
            val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return null
            // The name is the document text in the range; a range over `foo` in `val foo` names
            // the element `foo`.
            val textRange = encoding.rangeToTextRange(document, range)
            return NamedLanguageServerFakePsiElement(file, textRange, document.getText(textRange), file.getIcon(0))
        }
    }
}
