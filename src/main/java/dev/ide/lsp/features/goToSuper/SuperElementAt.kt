package dev.ide.lsp.features.goToSuper

import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement

/** The identifier at [offset] as an element, found by the server's language syntax support; null off an identifier. */
internal fun superElementAt(
    configuration: LanguageServerConfiguration<*>,
    file: PsiFile,
    offset: Int,
    document: Document,
): PsiElement? {
    val range = configuration.descriptor.clientCustomization.languageSyntaxSupport
        .findIdentifierRange(document, offset, file) ?: return null
    return NamedLanguageServerFakePsiElement(file, range, document.getText(range), null)
}
