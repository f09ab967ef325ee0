/*
 * Sends `textDocument/references` to each configuration in turn and reports every location as a
 * PSI file and text range. A false from the consumer stops the whole search and is returned;
 * otherwise the result is true.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.*

/** `textDocument/references` of the symbol at an offset, as files and ranges. */
object LanguageServerReferencesSearch {
    suspend fun processReferences(
        project: Project, configurations: Collection<LanguageServerConfiguration<*>>, documentUri: DocumentUri, caret: Int,
        includeDeclaration: Boolean, consumer: (LanguageServerConfiguration<*>, PsiFile, TextRange) -> Boolean,
    ): Boolean {
        // If the document cannot be found, it returns true without asking any server.
        val document = readAction(DocumentLookup(documentUri, project)) ?: return true
        for (configuration in configurations) {
            // The caret position is computed per configuration because each server has its own
            // position encoding.
            val position = readAction(PositionLookup(configuration, document, caret))
            val params = ReferenceParams(documentUri.asIdentifier(), position, ReferenceContext(includeDeclaration))
            // A null response skips only this server.
            val locations = configuration.sendRequestAsync { it.textDocumentService.references(params) } ?: continue
            for (location in locations) {
                // Locations whose file or range cannot be resolved are skipped.
                val (file, range) = readAction(LocationToFileRange(location, project, configuration)) ?: continue
                if (!consumer(configuration, file, range)) return false
            }
        }
        return true
    }
}
