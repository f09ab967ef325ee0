/*
 * Queries each configured language server for implementations of the searched element and hands
 * the results to a processor, stopping early when the processor asks to. Document lookup, position
 * computation and location processing each run in their own read action, while server requests run
 * outside them. Cancellation is checked before the document lookup and before each server. The
 * result follows the Processor convention: true means continue, false means processing was
 * stopped.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.util.Processor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal class ImplementationSearchCoroutine(
    private val configurations: Collection<LanguageServerConfiguration<*>>,
    private val project: Project,
    private val file: PsiFile,
    private val parameters: DefinitionsScopedSearch.SearchParameters,
    private val uri: DocumentUri,
    private val search: LanguageServerImplementationsSearch,
    private val processor: Processor<in PsiElement>,
) {
    suspend fun CoroutineScope.searchLocations(): Boolean {
        ensureActive()
        // A file without a document yields no results but still reports completion, so callers
        // keep going.
        val document = readAction(DocumentSupplier(project, file)) ?: return true
        for (configuration in configurations) {
            ensureActive()
            // The position is recomputed for each server because each configuration may use a
            // different position encoding.
            val position = readAction(PositionSupplier(configuration, document, parameters))
            // A null response skips this server and moves on to the next configuration.
            val locations = configuration.sendRequestAsync(ImplementationRequest(uri, position)::request)
                ?: continue
            val stopped = readAction(
                ProcessLocationsTask(
                    search,
                    configuration,
                    parameters,
                    locations,
                    processor,
                ),
            )
            if (stopped) {
                // location processing was stopped
                return false
            }
        }
        return true
    }
}
