// Stand-in for the IntelliJ Platform: a plain leaf of a file's PSI (a word, a run of spaces or one character).
package com.intellij.psi.impl.source.tree

import com.intellij.openapi.util.TextRange
import com.intellij.psi.*

open class LeafPsiElement(override val containingFile: PsiFile, override val textRange: TextRange) : PsiElement {
    override val isValid: Boolean get() = containingFile.isValid && textRange.endOffset <= containingFile.textLength
    override fun equals(other: Any?): Boolean = other is LeafPsiElement && other.containingFile == containingFile && other.textRange == textRange
    override fun hashCode(): Int = containingFile.hashCode() * 31 + textRange.hashCode()
    override fun toString(): String = "PsiElement(leaf $textRange)"
}
