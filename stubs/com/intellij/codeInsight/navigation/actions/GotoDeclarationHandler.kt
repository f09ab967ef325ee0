// Stand-in for the IntelliJ Platform: extension that gives the targets of "Go to Declaration" at an offset.
package com.intellij.codeInsight.navigation.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement

interface GotoDeclarationHandler {
    fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor): Array<PsiElement>?
}
