// Stand-in for the IntelliJ Platform: extension that gives the type declarations of a symbol ("Go to Type Declaration").
package com.intellij.codeInsight.navigation.actions

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement

interface TypeDeclarationProvider {
    fun getSymbolTypeDeclarations(symbol: PsiElement): Array<PsiElement?>?
}

interface TypeDeclarationPlaceAwareProvider : TypeDeclarationProvider {
    fun getSymbolTypeDeclarations(symbol: PsiElement, editor: Editor?, offset: Int): Array<PsiElement?>?
}
