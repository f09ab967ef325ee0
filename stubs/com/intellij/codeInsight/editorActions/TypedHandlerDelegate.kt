// Stand-in for the IntelliJ Platform: handlers told about a character typed into an editor (`com.intellij.typedHandler`).
package com.intellij.codeInsight.editorActions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class TypedHandlerDelegate {
    enum class Result { CONTINUE, STOP }

    open fun charTyped(c: Char, project: Project, editor: Editor, file: PsiFile) = Result.CONTINUE

    companion object {
        val EP_NAME = ExtensionPointName.create<TypedHandlerDelegate>("com.intellij.typedHandler")
    }
}
