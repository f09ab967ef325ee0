// Stand-in for the IntelliJ Platform: typing a character into an editor (a newline is the Enter action).
package com.intellij.openapi.editor.actionSystem

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager

class TypedAction private constructor() {
    /**
     * Inserts [charTyped] at the caret in one command and moves the caret after it; then the
     * typed handlers (for a newline: the enter handler delegates) run in the same write action.
     */
    fun actionPerformed(editor: Editor, charTyped: Char, dataContext: DataContext) {
        val project = editor.project ?: return
        val document = editor.document
        CommandProcessor.getInstance().executeCommand(project, {
            runWriteAction {
                val offset = editor.caretModel.offset
                document.insertString(offset, charTyped.toString())
                editor.caretModel.moveToOffset(offset + 1)
                val file = PsiDocumentManager.getInstance(project).getPsiFile(document) ?: return@runWriteAction
                if (charTyped == '\n') {
                    for (delegate in EnterHandlerDelegate.EP_NAME.extensionList) {
                        if (delegate.postProcessEnter(file, editor, dataContext) == EnterHandlerDelegate.Result.Stop) break
                    }
                } else {
                    for (delegate in TypedHandlerDelegate.EP_NAME.extensionList) {
                        if (delegate.charTyped(charTyped, project, editor, file) == TypedHandlerDelegate.Result.STOP) break
                    }
                }
            }
        }, "Typing", null, document)
    }

    companion object {
        private val instance = TypedAction()

        @JvmStatic
        fun getInstance(): TypedAction = instance
    }
}
