package dev.j_a.ide.lsp.api.features.references.usage

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.psi.NamedLanguageServerFakePsiElement
import javax.swing.Icon

/** The symbol whose usages are searched, at its definition [range] of [file], as the server [configurationId] named it. */
class LanguageServerUsageTargetElement(
    val configurationId: LanguageServerConfigurationId, file: PsiFile, range: TextRange, name: String, icon: Icon?, val locationString: String?,
) : NamedLanguageServerFakePsiElement(file, range, name, icon) {
    fun getPresentableText(): String = name.orEmpty()
}
