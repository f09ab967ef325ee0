package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

/** Which range the client asks the server's code actions for; the default is the caret's empty range. */
open class ClientCodeActionSupport {
    open fun codeActionRequestRange(document: Document, offset: Int, file: PsiFile): TextRange = TextRange(offset, offset)
}
