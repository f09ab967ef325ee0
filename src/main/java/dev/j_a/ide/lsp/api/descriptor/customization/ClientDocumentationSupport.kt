package dev.j_a.ide.lsp.api.descriptor.customization

/** At which offset of an element the client asks for its hover documentation; by default at its start. */
open class ClientDocumentationSupport {
    open fun getDocumentationTargetRequestOffset(startOffset: Int, endOffset: Int): Int = startOffset
}
