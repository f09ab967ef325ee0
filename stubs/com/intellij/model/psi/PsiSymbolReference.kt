// Stand-in for the IntelliJ Platform: references from PSI to symbols, and the extension giving implicit ones.
package com.intellij.model.psi

import com.intellij.model.Symbol
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

interface PsiSymbolReference {
    val element: PsiElement
    val rangeInElement: TextRange
    fun resolveReference(): Collection<Symbol>
}

interface ImplicitReferenceProvider {
    fun getImplicitReference(element: PsiElement, offsetInElement: Int): PsiSymbolReference?
}
