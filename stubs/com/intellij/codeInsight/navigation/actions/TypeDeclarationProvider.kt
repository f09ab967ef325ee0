// Stand-in for the IntelliJ Platform: extensions giving the targets of "Go to Declaration" and "Go to Type Declaration".
package com.intellij.codeInsight.navigation.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement

interface GotoDeclarationHandler {
    fun getGotoDeclarationTargets(sourceElement: PsiElement?, offset: Int, editor: Editor): Array<PsiElement>?
}

interface TypeDeclarationProvider {
    fun getSymbolTypeDeclarations(symbol: PsiElement): Array<PsiElement?>?
}

interface TypeDeclarationPlaceAwareProvider : TypeDeclarationProvider {
    fun getSymbolTypeDeclarations(symbol: PsiElement, editor: Editor?, offset: Int): Array<PsiElement?>?
}
