/*
 * Registers the document color inlays: it has no settings and makes a new collector for each
 * editor it is asked about.
 */
package dev.ide.lsp.features.documentColor

import com.intellij.codeInsight.hints.*
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class DocumentColorInlayProvider : InlayHintsProvider<NoSettings> {
    override fun createSettings() = NoSettings()

    override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector = DocumentColorInlayCollector(editor)
}
