package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/** The language's syntax as far as the client needs it: by default identifiers are words of letters, digits, `_`. */
open class ClientLanguageSyntaxSupport {
    /** The document range of the identifier at or just before [offset] in [element] (for a file: the file offset), or null. */
    open fun findElementRange(element: PsiElement, offset: Int): TextRange? =
        identifierRange(element.text, offset)?.shiftRight(element.textRange.startOffset)

    /** The identifier of [document] at or just before [offset], or null. */
    open fun findIdentifierRange(document: Document, offset: Int, file: PsiFile?): TextRange? =
        identifierRange(document.charsSequence, offset)

    /** The name of the element at [offset] (the identifier there, or "" if none). */
    open fun findElementName(file: PsiFile, offset: Int, document: Document): String =
        identifierRange(document.charsSequence, offset)?.substring(document.charsSequence.toString()) ?: ""

    /** The PSI element naming the symbol at [range]; plain-text languages have none. */
    open fun findNameIdentifierElement(file: PsiFile, range: TextRange): PsiElement? = null

    companion object {
        /** The run of identifier characters (letters, digits, `_`) around [offset], or null if there is none. */
        @JvmStatic
        fun identifierRange(text: CharSequence, offset: Int): TextRange? {
            if (offset < 0 || offset > text.length) return null
            var start = offset
            var end = offset
            while (start > 0 && isIdentifierPart(text[start - 1])) start--
            while (end < text.length && isIdentifierPart(text[end])) end++
            return if (start < end) TextRange(start, end) else null
        }

        private fun isIdentifierPart(c: Char): Boolean = Character.isLetterOrDigit(c) || c == '_'
    }
}
