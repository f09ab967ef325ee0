// Stand-in for the IntelliJ Platform: a plain leaf of a file's PSI (a word, a run of spaces or one character).
package com.intellij.psi.impl.source.tree

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

open class LeafPsiElement(private val file: PsiFile, override val textRange: TextRange) : PsiElement {
    override val project: Project get() = file.project
    override val containingFile: PsiFile get() = file
    override val parent: PsiElement get() = file
    override val text: String get() = textRange.substring(file.text)
    override val isValid: Boolean get() = file.isValid && textRange.endOffset <= file.textLength

    override fun equals(other: Any?): Boolean = other is LeafPsiElement && other.file == file && other.textRange == textRange
    override fun hashCode(): Int = file.hashCode() * 31 + textRange.hashCode()
    override fun toString(): String = "PsiElement(leaf $textRange)"
}
