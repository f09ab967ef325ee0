package dev.j_a.ide.lsp.api.descriptor.customization

/** How the client shows the server's document links; by default with the link's tooltip. */
open class ClientDocumentLinkSupport {
    open fun showTooltips(): Boolean = true
}
