// Stand-in for the IntelliJ Platform: typing a character into an editor (a newline is the Enter action).
package com.intellij.openapi.editor.actionSystem

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager

object TypedAction {
    fun actionPerformed(editor: Editor, charTyped: Char, dataContext: DataContext) {
        val project = editor.project ?: return
        val document = editor.document
        CommandProcessor.getInstance().executeCommand(project, {
            runWriteAction {
                val offset = editor.caretModel.offset
                document.insertString(offset, charTyped.toString())
                editor.caretModel.moveToOffset(offset + 1)
                val file = PsiDocumentManager.getInstance(project).getPsiFile(document) ?: return@runWriteAction
                // Only postProcessEnter and charTyped are called, after the insert; the platform
                // also runs preprocessEnter and beforeCharTyped and indents the new line.
                if (charTyped == '\n') EnterHandlerDelegate.EP_NAME.extensionList
                    .any { it.postProcessEnter(file, editor, dataContext) == EnterHandlerDelegate.Result.Stop }
                else TypedHandlerDelegate.EP_NAME.extensionList
                    .any { it.charTyped(charTyped, project, editor, file) == TypedHandlerDelegate.Result.STOP }
            }
        }, "Typing", null, document)
    }

    fun getInstance() = this
}
