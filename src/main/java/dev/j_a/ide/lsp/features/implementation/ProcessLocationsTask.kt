/*
 * Passes the locations a server returned, together with the search scope, to the implementations
 * search, which hands matching elements to the processor.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import com.intellij.util.Processor
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.LocationLink
import org.eclipse.lsp4j.jsonrpc.messages.Either

internal class ProcessLocationsTask(
    private val search: LanguageServerImplementationsSearch,
    private val configuration: LanguageServerConfiguration<*>,
    private val parameters: DefinitionsScopedSearch.SearchParameters,
    private val locations: Either<List<Location>, List<LocationLink>>,
    private val processor: Processor<in PsiElement>,
) : () -> Boolean {
    override fun invoke(): Boolean {
        // processLocations returns false when the processor stopped, so the result is negated:
        // true here means stop, which the search coroutine checks.
        return !search.processLocations(
            configuration,
            parameters.scope,
            locations,
            processor,
        )
    }
}
