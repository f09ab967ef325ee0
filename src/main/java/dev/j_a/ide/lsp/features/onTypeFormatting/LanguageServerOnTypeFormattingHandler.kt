package dev.j_a.ide.lsp.features.onTypeFormatting

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/** Typed characters and Enter (the newline trigger) go to [LanguageServerOnTypeFormatting]. */
internal class LanguageServerOnTypeFormattingHandler : TypedHandlerDelegate(), EnterHandlerDelegate {
    override fun charTyped(c: Char, project: Project, editor: Editor, file: PsiFile): TypedHandlerDelegate.Result {
        LanguageServerOnTypeFormatting.processOnTypeFormatting(editor, file, c)
        return TypedHandlerDelegate.Result.CONTINUE
    }

    override fun postProcessEnter(file: PsiFile, editor: Editor, dataContext: DataContext): EnterHandlerDelegate.Result {
        LanguageServerOnTypeFormatting.processOnTypeFormatting(editor, file, '\n')
        return EnterHandlerDelegate.Result.Continue
    }
}
