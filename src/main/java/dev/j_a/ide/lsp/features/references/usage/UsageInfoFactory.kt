/*
 * Builds a UsageInfo for a file range, anchored at the name identifier that the language syntax
 * support finds there. When no identifier is found, a fake element is used instead; it carries the
 * target's presentable text, so the usage still shows a name. The false flag marks the result as a
 * code usage rather than a non-code one.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.usageView.UsageInfo
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.api.psi.LanguageServerFakePsiElement

internal class UsageInfoFactory(
    private val configuration: LanguageServerConfiguration<*>,
    private val file: PsiFile,
    private val range: TextRange,
    private val targetElement: LanguageServerUsageTargetElement,
) : () -> UsageInfo {

    // Falls back to a fake element when the language has no name identifier at the range
    override fun invoke(): UsageInfo =
        UsageInfo(
            configuration.descriptor.clientCustomization.languageSyntaxSupport.findNameIdentifierElement(
                file,
                range,
            ) ?: LanguageServerFakePsiElement(
                file,
                range,
                targetElement.getPresentableText(),
                null,
            ),
            false,
        )
}
