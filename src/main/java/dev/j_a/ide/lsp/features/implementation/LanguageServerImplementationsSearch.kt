/*
 * Answers definitions-scoped searches by asking servers that support
 * `textDocument/implementation`. execute resolves the containing file in a read action, finds the
 * qualifying servers, and runs ImplementationSearchCoroutine blocking but cancellable. That search
 * feeds server results to processLocations, which keeps only locations inside the search scope,
 * wraps them as fake elements, and hands them to the processor. As with any QueryExecutor,
 * returning true lets the search go on and false stops it.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.util.*
import dev.j_a.ide.lsp.api.*
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.features.definition.toDocumentUriRanges
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import org.eclipse.lsp4j.*
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** Go to implementation: the definitions-scoped search answered by `textDocument/implementation`. */
class LanguageServerImplementationsSearch : QueryExecutor<PsiElement, DefinitionsScopedSearch.SearchParameters> {
    override fun execute(queryParameters: DefinitionsScopedSearch.SearchParameters, consumer: Processor<in PsiElement>): Boolean {
        val file = runReadAction(ContainingFileSupplier(queryParameters))
        // A file with no backing virtual file returns true, so the search continues with other
        // executors and nothing is reported.
        val virtualFile = file.virtualFile ?: return true
        val configurations = LanguageServerManager.getInstance(file.project).findServerConfigurations {
            it.isSupported(virtualFile, ServerFeatures.TextDocument.implementation, ClientFeatures.TextDocument.implementation)
        }
        if (configurations.isEmpty()) return true
        val uri = runReadAction(UriSupplier(file)) ?: return true
        val search = ImplementationSearchCoroutine(configurations, file.project, file, queryParameters, uri, this, consumer)
        // The coroutine's Boolean is returned as is, so a processor that stops early ends the
        // query.
        return runBlockingCancellable { with(search) { searchLocations() } }
    }

    fun processLocations(
        configuration: LanguageServerConfiguration<*>, scope: SearchScope,
        locations: Either<List<Location>, List<LocationLink>>, processor: Processor<in PsiElement>,
    ): Boolean = locations.toDocumentUriRanges().all { (uri, range) ->
        if (uri.findFile()?.let { scope.contains(it) } != true) return@all true
        val element = NamedLanguageServerFakePsiElement.of(configuration.project, configuration.positionEncoding, uri, range)
        // A location that cannot be turned into an element is skipped without stopping the search.
        element == null || processor.process(element)
    }
}
