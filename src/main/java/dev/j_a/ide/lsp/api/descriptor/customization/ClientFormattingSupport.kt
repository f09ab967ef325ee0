package dev.j_a.ide.lsp.api.descriptor.customization

import org.eclipse.lsp4j.FormattingOptions

open class ClientFormattingSupport {
    /** Changes the [options] before a formatting request sends them; the default leaves them as read from the settings. */
    open fun customize(options: FormattingOptions) {}
}
