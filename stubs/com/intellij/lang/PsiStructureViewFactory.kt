// Stand-in for the IntelliJ Platform: the extension that gives a file its structure view.
package com.intellij.lang

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.psi.PsiFile

interface PsiStructureViewFactory {
    fun getStructureViewBuilder(psiFile: PsiFile): StructureViewBuilder?
}
