/*
 * Converts server-reported document ranges into usage targets and appends one adapter for each
 * resolvable range to a supplied mutable list. Each LSP range becomes a text range through the
 * configured position encoding, measured against that file's document. Every target carries the
 * same name and configuration id. Invoking the object runs addTargets, so each call appends again,
 * and calling it twice duplicates the targets.
 */
package dev.j_a.ide.lsp.features.references.usage

import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter
import com.intellij.openapi.project.Project
import com.intellij.usages.UsageTarget
import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.definition.DocumentUriRange
import dev.j_a.ide.lsp.api.features.references.usage.LanguageServerUsageTargetElement
import dev.j_a.ide.lsp.positionEncoding.rangeToTextRange

internal class UsageTargetCollector(
    private val ranges: List<DocumentUriRange>,
    private val project: Project,
    private val configuration: LanguageServerConfiguration<*>,
    private val targets: MutableList<UsageTarget>,
    private val name: String,
) : () -> Unit {

    // Ranges whose file cannot be found are skipped
    fun addTargets() {
        ranges.forEach { range ->
            val file = range.documentUri.findPsiFile(project)
            file?.let {
                val fileRange = rangeToTextRange(configuration.positionEncoding, it.fileDocument, range.range)
                // Targets are appended in input order, after anything already in the list.
                targets.add(
                    PsiElement2UsageTargetAdapter(
                        LanguageServerUsageTargetElement(
                            configuration.id,
                            it,
                            fileRange,
                            name,
                            null,
                            null,
                        ),
                        false,
                    ),
                )
            }
        }
    }

    override fun invoke() = addTargets()
}
