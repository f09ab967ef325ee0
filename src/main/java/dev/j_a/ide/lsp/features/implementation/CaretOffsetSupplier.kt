/*
 * Returns the editor caret's offset as read at each invocation, not at construction.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.editor.Editor

internal class CaretOffsetSupplier(private val editor: Editor) : () -> Int {
    override fun invoke(): Int = editor.caretModel.offset
}
