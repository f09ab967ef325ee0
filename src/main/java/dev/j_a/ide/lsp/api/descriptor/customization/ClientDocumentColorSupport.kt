/*
 * Chooses the server's color presentation to use: the first, or null if none.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import org.eclipse.lsp4j.ColorPresentation

open class ClientDocumentColorSupport {
    open fun choosePresentation(presentations: List<ColorPresentation>): ColorPresentation? = presentations.firstOrNull()
}
