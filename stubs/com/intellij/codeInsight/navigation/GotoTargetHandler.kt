// Stand-in for the IntelliJ Platform: an editor action that finds targets and goes to a single one
// (the chooser popup for several targets is not part of the stand-in).
package com.intellij.codeInsight.navigation

import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

abstract class GotoTargetHandler : CodeInsightActionHandler {
    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        val data = getSourceAndTargetElements(editor, file) ?: return
        if (data.targets.size == 1) (data.targets[0] as? Navigatable)?.navigate(true)
    }

    abstract fun getSourceAndTargetElements(editor: Editor, file: PsiFile): GotoData?

    class GotoData(val source: PsiElement, val targets: Array<PsiElement>, val additionalActions: List<Any>)
}
