// Stand-in for the IntelliJ Platform: handlers told about Enter in an editor (`com.intellij.enterHandlerDelegate`).
package com.intellij.codeInsight.editorActions.enter

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile

interface EnterHandlerDelegate {
    enum class Result { Continue, Stop }

    fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext) = Result.Continue

    companion object {
        val EP_NAME = ExtensionPointName.create<EnterHandlerDelegate>("com.intellij.enterHandlerDelegate")
    }
}
