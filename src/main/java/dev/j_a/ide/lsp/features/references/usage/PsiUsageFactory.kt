/*
 * Builds a usage for a file range; write access and usage type are fixed at construction and
 * shared by every usage it creates.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usages.impl.rules.UsageType

internal class PsiUsageFactory(private val writeAccess: Boolean, private val usageType: UsageType) : (PsiFile, TextRange) -> LanguageServerPsiUsage {

    override fun invoke(file: PsiFile, range: TextRange): LanguageServerPsiUsage =
        LanguageServerPsiUsage(file, range, writeAccess, usageType)
}
