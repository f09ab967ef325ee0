package dev.j_a.ide.lsp.features.codeAction

import com.intellij.openapi.editor.Editor

/** Reads the caret offset from the supplied [editor]. */
internal class CaretOffsetLambda(
    private val editor: Editor,
) : () -> Int {
    override fun invoke(): Int = editor.caretModel.offset
}
