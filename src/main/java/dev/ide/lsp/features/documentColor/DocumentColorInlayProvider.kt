package dev.ide.lsp.features.documentColor

import com.intellij.codeInsight.hints.*
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.panel

class DocumentColorInlayProvider : InlayHintsProvider<NoSettings> {
    override val key = SettingsKey<NoSettings>("lsp.documentColor")
    override val name get() = "Document colors"
    override val previewText: String? get() = null

    override fun createSettings() = NoSettings()

    override fun createConfigurable(settings: NoSettings) = object : ImmediateConfigurable {
        override fun createComponent(listener: ChangeListener) = panel(EmptyPanelConfigurator::configure)
    }

    override fun getCollectorFor(file: PsiFile, editor: Editor, settings: NoSettings, sink: InlayHintsSink): InlayHintsCollector = DocumentColorInlayCollector(editor)
}
