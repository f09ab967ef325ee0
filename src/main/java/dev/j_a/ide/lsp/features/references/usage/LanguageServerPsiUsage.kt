package dev.j_a.ide.lsp.features.references.usage

import com.intellij.find.usages.api.PsiUsage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usages.impl.rules.UsageType

/** A reference that a server reported at [range] of [file]. */
class LanguageServerPsiUsage(
    override val file: PsiFile,
    override val range: TextRange,
    val writeAccess: Boolean,
    val usageType: UsageType,
) : PsiUsage {
    override val declaration: Boolean get() = false
}
