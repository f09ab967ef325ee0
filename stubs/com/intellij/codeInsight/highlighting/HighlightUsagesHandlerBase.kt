// Stand-in for the IntelliJ Platform: "Highlight Usages in File". The handler computes the read and write ranges;
// the stand-in keeps them (no painting).
package com.intellij.codeInsight.highlighting

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.Consumer

abstract class HighlightUsagesHandlerBase<T : PsiElement>(protected val myEditor: Editor, protected val myFile: PsiFile) {
    protected val myReadUsages: MutableList<TextRange> = mutableListOf()
    protected val myWriteUsages: MutableList<TextRange> = mutableListOf()

    val readUsages: List<TextRange> get() = myReadUsages
    val writeUsages: List<TextRange> get() = myWriteUsages

    open fun highlightUsages() {
        selectTargets(getTargets()) { computeUsages(it) }
    }

    abstract fun getTargets(): List<T>
    abstract fun selectTargets(targets: List<T>, selectionConsumer: Consumer<in List<T>>)
    abstract fun computeUsages(targets: List<T>)
}

interface HighlightUsagesHandlerFactory {
    fun createHighlightUsagesHandler(editor: Editor, file: PsiFile): HighlightUsagesHandlerBase<*>?
}
