/*
 * Asks the language syntax support, taken from the server descriptor's client customization, for
 * the name of the element at a fixed offset in the file, reading the editor's current document. A
 * null result is returned unchanged.
 */
package dev.j_a.ide.lsp.features.implementation

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration

internal class ElementNameSupplier(
    private val configuration: LanguageServerConfiguration<*>,
    private val file: PsiFile,
    private val offset: Int,
    private val editor: Editor,
) : () -> String? {
    override fun invoke(): String? {
        val languageSyntaxSupport =
            configuration.descriptor.clientCustomization.languageSyntaxSupport
        return languageSyntaxSupport.findElementName(file, offset, editor.document)
    }
}
