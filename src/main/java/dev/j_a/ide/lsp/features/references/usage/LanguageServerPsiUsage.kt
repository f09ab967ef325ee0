package dev.j_a.ide.lsp.features.references.usage

import com.intellij.find.usages.api.PsiUsage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usages.impl.rules.UsageType

class LanguageServerPsiUsage(override val file: PsiFile, override val range: TextRange, val writeAccess: Boolean, val usageType: UsageType) : PsiUsage {
    override val declaration get() = false
}

/** Usage type of the references whose type the client customization does not tell. */
object LanguageServerUsageTypes {
    private val reference = UsageType("Reference")
    fun getReference() = reference
}
