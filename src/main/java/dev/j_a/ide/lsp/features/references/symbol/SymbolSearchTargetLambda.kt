/*
 * Checks whether the language server resolves a definition at a source symbol's own location, and
 * wraps the symbol in a search target only if it does. The symbol's text range is first converted
 * to a server Range under a read action. Its start position and the whole range then go to the
 * definition service.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.definition.LanguageServerDefinitionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import org.eclipse.lsp4j.Range

/** Creates a search target for the symbol if the language server resolves a definition for it. */
internal class SymbolSearchTargetLambda(
  private val project: Project,
  private val configuration: LanguageServerConfiguration<*>,
  private val symbol: LanguageServerSourceSymbol,
  private val document: Document
) : suspend (CoroutineScope) -> LanguageServerSymbolSearchTarget? {
  override suspend fun invoke(scope: CoroutineScope): LanguageServerSymbolSearchTarget? {
    try {
      scope.ensureActive()
      // Only the document conversion runs in the read action; the definition request below runs
      // after the read action has returned.
      val range: Range = readAction(DocumentRangeLambda(configuration, document, symbol))
      val definitions: List<*>? =
        LanguageServerDefinitionService.Companion
          .getInstance()
          .loadDefinitionRanges(
            project,
            configuration,
            symbol.documentUri,
            range.getStart(),
            range,
            false
          )
      // Null and empty results both mean no target; only whether definitions exist matters, not
      // their contents.
      return if (definitions.isNullOrEmpty()) null
        else LanguageServerSymbolSearchTarget(symbol)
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
