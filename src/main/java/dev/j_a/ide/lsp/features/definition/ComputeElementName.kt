/*
 * Defers asking the configured client customization's language syntax support for the name of the
 * element at an offset in a file and its document.
 */
package dev.j_a.ide.lsp.features.definition

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.LanguageServerConfiguration

internal class ComputeElementName(
    private val configuration: LanguageServerConfiguration<*>,
    private val file: PsiFile,
    private val offset: Int,
    private val document: Document,
) : () -> String? {
    /**
     * A null result from findElementName is returned unchanged.
     */
    override fun invoke(): String? =
        configuration.descriptor.clientCustomization.languageSyntaxSupport.findElementName(
            file,
            offset,
            document,
        )
}
