// Stand-in for the IntelliJ Platform: a handler that offers the ranges "extend selection" grows through.
package com.intellij.codeInsight.editorActions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

interface ExtendWordSelectionHandler {
    fun canSelect(e: PsiElement): Boolean

    fun select(e: PsiElement, editorText: CharSequence, cursorOffset: Int, editor: Editor): List<TextRange>?
}
