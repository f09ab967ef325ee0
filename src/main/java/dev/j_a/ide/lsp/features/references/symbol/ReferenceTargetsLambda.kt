/*
 * Finds the first language server configuration that yields definitions for a position inside a
 * PSI element and builds an implicit reference from it. Configurations are tried in iteration
 * order: the configuration's syntax support picks a range, the provider resolves definitions at
 * the absolute offset, and the first non-empty result wins. Cancellation is checked before and
 * between configurations.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.uri.DocumentUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/** Loads reference targets. */
internal class ReferenceTargetsLambda(
  private val file: VirtualFile,
  private val element: PsiElement,
  private val relativeOffset: Int,
  private val configurations: Collection<LanguageServerConfiguration<*>>,
  private val provider: LanguageServerImplicitReferenceProvider,
  private val project: Project
) : suspend (CoroutineScope) -> LanguageServerImplicitReference? {
  override suspend fun invoke(scope: CoroutineScope): LanguageServerImplicitReference? {
    try {
      scope.ensureActive()
      val documentUri: DocumentUri = DocumentUri.of(file)
      // Absolute file offset: an element starting at 100 with relative offset 5 gives 105.
      val startOffset: Int = element.textRange.startOffset + relativeOffset
      configurations.forEach { configuration ->
        scope.ensureActive()
        var range: TextRange? =
          configuration
            .descriptor
            .clientCustomization
            .languageSyntaxSupport
            .findElementRange(element, relativeOffset)

        // A configuration with no range, or below with no symbols, is skipped and the loop moves
        // to the next one.
        if (range == null) return@forEach
        val symbols: List<LanguageServerSourceSymbol>? =
          provider.resolveToDefinitions(
            project,
            configuration,
            documentUri,
            startOffset,
            range
          )

        if (symbols.isNullOrEmpty()) return@forEach
        return LanguageServerImplicitReference(
          project,
          configuration.id,
          element,
          range.shiftLeft(element.textRange.startOffset),
          symbols
        )
      }
      // Reached when no configuration produced both a range and definitions, including when the
      // collection is empty.
      return null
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
