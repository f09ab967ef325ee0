package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*

/** The language's syntax as far as the client needs it: by default identifiers are runs of letters, digits, `_`. */
open class ClientLanguageSyntaxSupport {
    /** The range of the identifier at or just before [offset] in [element]. */
    open fun findElementRange(element: PsiElement, offset: Int): TextRange? =
        identifierRange(element.text, offset)?.shiftRight(element.textRange.startOffset)

    open fun findIdentifierRange(document: Document, offset: Int, file: PsiFile?): TextRange? =
        identifierRange(document.charsSequence, offset)

    open fun findElementName(file: PsiFile, offset: Int, document: Document): String =
        identifierRange(document.charsSequence, offset)?.substring(document.charsSequence.toString()) ?: ""

    open fun findNameIdentifierElement(file: PsiFile, range: TextRange): PsiElement? = null

    companion object {
        @JvmStatic
        fun identifierRange(text: CharSequence, offset: Int): TextRange? {
            if (offset < 0 || offset > text.length) return null
            var start = offset
            var end = offset
            while (start > 0 && isIdentifierPart(text[start - 1])) start--
            while (end < text.length && isIdentifierPart(text[end])) end++
            return if (start < end) TextRange(start, end) else null
        }

        private fun isIdentifierPart(c: Char) = Character.isLetterOrDigit(c) || c == '_'
    }
}
