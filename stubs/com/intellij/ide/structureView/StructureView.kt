// Stand-in for the IntelliJ Platform: the structure view's model and builders.
package com.intellij.ide.structureView

import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.openapi.editor.Editor
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiFile

interface StructureViewTreeElement : TreeElement, Navigatable {
    val value: Any?
}

interface StructureViewModel {
    val root: StructureViewTreeElement
    fun getCurrentEditorElement(): Any?

    interface ElementInfoProvider {
        fun isAlwaysShowsPlus(element: StructureViewTreeElement): Boolean
        fun isAlwaysLeaf(element: StructureViewTreeElement): Boolean
    }
}

open class StructureViewModelBase(psiFile: PsiFile, val editor: Editor?, override val root: StructureViewTreeElement) : StructureViewModel {
    /**
     * Always null here. IntelliJ's base model returns the element at the editor's caret.
     */
    override fun getCurrentEditorElement(): Any? = null
}

interface StructureViewBuilder

abstract class TreeBasedStructureViewBuilder : StructureViewBuilder {
    abstract fun createStructureViewModel(editor: Editor?): StructureViewModel
}
