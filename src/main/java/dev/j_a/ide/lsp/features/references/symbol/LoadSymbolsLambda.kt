/*
 * Suspendable function that loads target symbols for an implicit reference from one language
 * server configuration, handing the reference's own project and its pending symbols to the
 * reference's loadSymbols.
 */
package dev.j_a.ide.lsp.features.references.symbol

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import kotlinx.coroutines.CoroutineScope

/** Loads symbols from the specified configuration. */
internal class LoadSymbolsLambda(private val reference: LanguageServerImplicitReference, private val configuration: LanguageServerConfiguration<*>
) : suspend (CoroutineScope) -> List<LanguageServerTargetSymbol> {
  override suspend fun invoke(scope: CoroutineScope): List<LanguageServerTargetSymbol> {
    try {
      return reference.loadSymbols(reference.project, configuration, reference.pendingSymbols())
    } catch (e: IllegalStateException) {
      // The helper returns the very same exception object, so callers see the original
      // IllegalStateException.
      throw unwrapStateException(e)
    }
  }

  companion object {
    private fun unwrapStateException(e: IllegalStateException): IllegalStateException {
      return e
    }
  }
}
