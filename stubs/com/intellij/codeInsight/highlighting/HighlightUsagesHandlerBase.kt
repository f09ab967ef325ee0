// Stand-in for the IntelliJ Platform: "Highlight Usages in File"; the read and write ranges are kept, not painted.
package com.intellij.codeInsight.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.*
import com.intellij.util.Consumer

abstract class HighlightUsagesHandlerBase<T : PsiElement>(editor: Editor, file: PsiFile) {
    protected val myReadUsages: MutableList<TextRange> = mutableListOf()
    protected val myWriteUsages: MutableList<TextRange> = mutableListOf()
    val readUsages: List<TextRange> get() = myReadUsages
    val writeUsages: List<TextRange> get() = myWriteUsages

    /**
     * Unlike the platform, nothing follows computeUsages here; the ranges are read back through
     * readUsages and writeUsages.
     */
    fun highlightUsages() = selectTargets(getTargets()) { computeUsages(it) }

    abstract fun getTargets(): List<T>
    abstract fun selectTargets(targets: List<T>, selectionConsumer: Consumer<in List<T>>)
    abstract fun computeUsages(targets: List<T>)
}

interface HighlightUsagesHandlerFactory {
    fun createHighlightUsagesHandler(editor: Editor, file: PsiFile): HighlightUsagesHandlerBase<*>?
}
