package dev.ide.lsp.features.inlayHints

import com.intellij.codeInsight.hints.declarative.InlayHintsCollector
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

/** The declarative inlay hints provider that creates the [LanguageServerInlayHintsCollector]. */
class LanguageServerInlayHintsProvider : InlayHintsProvider {
    override fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector =
        LanguageServerInlayHintsCollector(editor)
}
