// Stand-in for the IntelliJ Platform: the handler behind an editor action.
package com.intellij.codeInsight

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface CodeInsightActionHandler {
    fun invoke(project: Project, editor: Editor, file: PsiFile)
    fun startInWriteAction(): Boolean = false
}
