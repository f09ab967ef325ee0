// Stand-in for the IntelliJ Platform: an intention (an action offered at the caret or as a fix).
package com.intellij.codeInsight.intention

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface IntentionAction {
    fun getText(): String
    fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean
    fun invoke(project: Project, editor: Editor?, file: PsiFile?)
}
