package dev.j_a.ide.lsp.api.descriptor.customization

import org.eclipse.lsp4j.ColorPresentation

/** Document color behaviour of a server. */
open class ClientDocumentColorSupport {
    /** The presentation applied when a new color is picked, among the server's; the default takes its first. */
    open fun choosePresentation(presentations: List<ColorPresentation>): ColorPresentation? = presentations.firstOrNull()
}
