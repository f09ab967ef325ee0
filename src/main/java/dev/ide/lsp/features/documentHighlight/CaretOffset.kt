package dev.ide.lsp.features.documentHighlight

/** Current primary caret offset of the handler's editor. */
internal class CaretOffset(private val handler: LanguageServerHighlightUsagesHandler) : () -> Int {
    override fun invoke(): Int = handler.editor.caretModel.offset
}
