// Stand-in for the IntelliJ Platform: an editor action that finds the targets to go to.
package com.intellij.codeInsight.navigation

import com.intellij.openapi.editor.Editor
import com.intellij.psi.*

abstract class GotoTargetHandler {
    abstract fun getSourceAndTargetElements(editor: Editor, file: PsiFile): GotoData?

    class GotoData(val source: PsiElement, val targets: Array<PsiElement>, additionalActions: List<Any>)
}
