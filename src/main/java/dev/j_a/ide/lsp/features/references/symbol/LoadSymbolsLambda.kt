package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import kotlinx.coroutines.CoroutineScope

/** Loads symbols from the specified configuration. */
internal class LoadSymbolsLambda(private val search: ImplicitReferenceSearch, private val configuration: LanguageServerConfiguration<*>
) : suspend (CoroutineScope) -> List<LanguageServerTargetSymbol> {
  override suspend fun invoke(scope: CoroutineScope): List<LanguageServerTargetSymbol> {
    try {
      val project: Project = search.project
      val symbols: List<LanguageServerSourceSymbol> = search.pendingSymbols()
      return search.loadSymbols(project, configuration, symbols)
    } catch (e: IllegalStateException) {
      throw unwrapStateException(e)
    }
  }

  companion object {
    private fun unwrapStateException(e: IllegalStateException): IllegalStateException {
      return e
    }
  }
}
