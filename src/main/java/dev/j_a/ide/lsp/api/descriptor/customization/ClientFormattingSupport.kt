package dev.j_a.ide.lsp.api.descriptor.customization

import org.eclipse.lsp4j.FormattingOptions

/** How the client formats through the server; the default sends the options read from the editor's settings unchanged. */
open class ClientFormattingSupport {
    /** Changes the [options] before they are sent with a formatting request. */
    open fun customize(options: FormattingOptions) {}
}
