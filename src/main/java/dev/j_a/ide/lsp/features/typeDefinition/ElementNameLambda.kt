package dev.j_a.ide.lsp.features.typeDefinition

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.LanguageServerConfiguration

/**
 * Finds the name of the element at an offset.
 *
 * @property configuration LS configuration with clientCustomization.
 * @property file The file to find the name in.
 * @property offset The offset to find the name at.
 * @property document The document to access the code.
 */
internal class ElementNameLambda(
    private val configuration: LanguageServerConfiguration<*>,
    private val file: PsiFile,
    private val offset: Int,
    private val document: Document,
) : () -> String? {
    override fun invoke(): String? = configuration.descriptor.clientCustomization.languageSyntaxSupport
        .findElementName(file, offset, document)
}
