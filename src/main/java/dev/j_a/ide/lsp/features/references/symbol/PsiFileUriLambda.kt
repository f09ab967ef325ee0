/*
 * Zero-argument function wrapping DocumentUri.of for a PSI file; the result may be null, and an
 * IllegalStateException from the lookup is rethrown unchanged.
 */
package dev.j_a.ide.lsp.features.references.symbol

import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.uri.DocumentUri

/** Provides the document URI of the file. */
internal class PsiFileUriLambda(private val file: PsiFile) : Function0<DocumentUri?> {
  override fun invoke(): DocumentUri? {
    try {
      return DocumentUri.of(file)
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
