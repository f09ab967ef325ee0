package dev.j_a.ide.lsp.api.descriptor.customization

import dev.j_a.ide.lsp.api.markup.MarkupRenderer

/** How the server's markup (markdown) turns into the HTML that the IDE shows. */
open class ClientMarkupSupport {
    open val markupRenderer: MarkupRenderer = MarkupRenderer()
}
