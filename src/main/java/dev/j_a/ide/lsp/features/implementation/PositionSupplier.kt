/*
 * Converts the text offset of the element being searched into an LSP position in the given
 * document, using the server's position encoding. It reads PSI and document state, so the search
 * calls it in a read action.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.editor.Document
import com.intellij.psi.search.searches.DefinitionsScopedSearch
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import org.eclipse.lsp4j.Position

internal class PositionSupplier(
    private val configuration: LanguageServerConfiguration<*>,
    private val document: Document,
    private val parameters: DefinitionsScopedSearch.SearchParameters,
) : () -> Position {
    override fun invoke(): Position =
        configuration.positionEncoding.toPosition(document, parameters.element.textOffset)
}
