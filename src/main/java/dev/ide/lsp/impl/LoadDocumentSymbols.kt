/*
 * Builds a coroutine body that, once launched, loads the document symbols for one document URI and
 * configuration through the structure view model.
 */
package dev.ide.lsp.impl

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.ide.lsp.features.documentSymbol.LanguageServerStructureViewModel
import kotlinx.coroutines.CoroutineScope

internal fun loadDocumentSymbolsTask(
        configuration: LanguageServerConfiguration<*>,
        documentUri: String,
): suspend CoroutineScope.() -> Unit = {
    LanguageServerStructureViewModel.loadDocumentSymbols(configuration, documentUri)
}
