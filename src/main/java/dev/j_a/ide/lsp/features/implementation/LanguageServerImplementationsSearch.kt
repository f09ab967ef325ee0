package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.psi.PsiElement
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.util.Processor
import com.intellij.util.QueryExecutor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.LanguageServerManager
import dev.j_a.ide.lsp.api.clientCapabilities.ClientFeatures
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import dev.j_a.ide.lsp.api.serverCapabilities.ServerFeatures
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.jsonrpc.messages.Either

/** Go to implementation: the definitions-scoped search answered by `textDocument/implementation`. */
class LanguageServerImplementationsSearch : QueryExecutor<PsiElement, DefinitionsScopedSearch.SearchParameters> {
    override fun execute(
        queryParameters: DefinitionsScopedSearch.SearchParameters,
        consumer: Processor<in PsiElement>,
    ): Boolean {
        val file = runReadAction(ContainingFileSupplier(queryParameters))
        val virtualFile = file.virtualFile ?: return true
        val project = file.project
        val configurations = LanguageServerManager.getInstance(project).findServerConfigurations {
            it.isSupported(virtualFile, ServerFeatures.TextDocument.implementation, ClientFeatures.TextDocument.implementation)
        }
        if (configurations.isEmpty()) return true
        val uri = runReadAction(UriSupplier(file)) ?: return true
        val search = ImplementationSearchCoroutine(configurations, project, file, queryParameters, uri, this, consumer)
        return runBlockingCancellable { with(search) { searchLocations() } }
    }

    /** Passes the locations inside [scope] to [processor]; false when the processor stopped. */
    fun processLocations(
        configuration: LanguageServerConfiguration<*>,
        scope: SearchScope,
        locations: Either<List<Location>, List<LocationLink>>,
        processor: Processor<in PsiElement>,
    ): Boolean {
        val targets = if (locations.isLeft) locations.left.map { it.uri to it.range }
        else locations.right.map { it.targetUri to it.targetSelectionRange }
        for ((uri, range) in targets) {
            val documentUri = DocumentUri.of(uri)
            if (documentUri.findFile()?.let { scope.contains(it) } != true) continue
            val element = NamedLanguageServerFakePsiElement.of(configuration.project, configuration.positionEncoding, documentUri, range)
                ?: continue
            if (!processor.process(element)) return false
        }
        return true
    }
}
