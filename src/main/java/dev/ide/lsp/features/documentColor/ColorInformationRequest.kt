/*
 * Wraps a DocumentColorParams so the document-color request can be passed as a suspending function
 * and run against a server, returning its color list.
 */
package dev.ide.lsp.features.documentColor

import dev.j_a.ide.lsp.kotlin.services.SuspendingLanguageServer
import org.eclipse.lsp4j.ColorInformation
import org.eclipse.lsp4j.DocumentColorParams
import org.eclipse.lsp4j.services.LanguageServer

internal class ColorInformationRequest(
    private val params: DocumentColorParams,
) {
    suspend operator fun invoke(
        server: SuspendingLanguageServer<out LanguageServer>
    ): List<ColorInformation> {
        return server.textDocumentService.documentColor(params)
    }
}
