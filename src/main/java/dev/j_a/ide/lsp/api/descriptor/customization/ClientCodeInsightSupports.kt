package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.markup.MarkupRenderer

/** Which range the client asks the server's code actions for; the default is the caret's empty range. */
open class ClientCodeActionSupport {
    open fun codeActionRequestRange(document: Document, offset: Int, file: PsiFile): TextRange = TextRange(offset, offset)
}

/** How the client shows the server's document links; by default with the link's tooltip. */
open class ClientDocumentLinkSupport {
    open fun showTooltips(): Boolean = true
}

/** At which offset of an element the client asks for its hover documentation; by default at its start. */
open class ClientDocumentationSupport {
    open fun getDocumentationTargetRequestOffset(startOffset: Int, endOffset: Int): Int = startOffset
}

open class ClientMarkupSupport {
    open val markupRenderer: MarkupRenderer = MarkupRenderer()
}
