/*
 * Resolves the document URI of a PSI file on each invocation, returning null when DocumentUri.of
 * yields none.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.uri.DocumentUri

internal class UriSupplier(private val file: PsiFile) : () -> DocumentUri? {
    private fun documentUri(): DocumentUri? = DocumentUri.of(file)

    override fun invoke(): DocumentUri? = documentUri()
}
