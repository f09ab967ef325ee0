/*
 * Builds the color-presentation request for one chosen color at one reported color location, for
 * use as a suspending call against a server. The AWT color is converted to the protocol's color
 * form, and the range is taken unchanged from the color information the server reported earlier.
 */
package dev.ide.lsp.features.documentColor

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import java.awt.Color
import org.eclipse.lsp4j.ColorInformation
import org.eclipse.lsp4j.ColorPresentation
import org.eclipse.lsp4j.ColorPresentationParams
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

internal class ColorPresentationRequest(
    private val documentIdentifier: TextDocumentIdentifier,
    private val color: Color,
    private val information: ColorInformation,
) {
    suspend operator fun invoke(
        server: SuspendingLanguageServer<out LanguageServer>
    ): List<ColorPresentation> {
        // Sends the document, the new color and the original color range, so the server can answer
        // with presentations that rewrite that range.
        return server.textDocumentService.colorPresentation(
            ColorPresentationParams(
                /* textDocument = */ documentIdentifier,
                /* color = */ color.toLspColor(),
                /* range = */ information.range
            )
        )
    }
}
