/*
 * Models the ranges a server links as a rename target, and answers the rename usage search for
 * such a target. Each LSP range in the server's answer becomes a text range in the target's PSI
 * file.
 */
package dev.j_a.ide.lsp.features.rename.linkedEditingRange

import com.intellij.psi.PsiFile
import com.intellij.refactoring.rename.api.*
import dev.j_a.ide.lsp.api.LanguageServerConfigurationId
import dev.j_a.ide.lsp.api.uri.DocumentUri
import org.eclipse.lsp4j.LinkedEditingRanges

/** The ranges a server links at [offset] of [uri], renamed in place together. */
class LinkedEditingRangeTarget(
    override val targetName: String,
    val uri: DocumentUri,
    val offset: Int,
    val configurationId: LanguageServerConfigurationId,
    val ranges: LinkedEditingRanges,
) : RenameTarget

/** The usages of a [LinkedEditingRangeTarget]: its linked ranges. */
internal class LinkedEditingRangeUsageSearcher : RenameUsageSearcher {
    /**
     * Returns one usage per linked range. A target of another type yields an empty list. So does a
     * configuration, PSI file or document that can no longer be found.
     */
    override fun collectImmediateResults(parameters: RenameUsageSearchParameters): Collection<RenameUsage> {
        val target = parameters.target as? LinkedEditingRangeTarget ?: return emptyList()
        val configuration = target.configurationId.find(parameters.project) ?: return emptyList()
        val psiFile = target.uri.findPsiFile(parameters.project) ?: return emptyList()
        val document = target.uri.findDocument(parameters.project) ?: return emptyList()
        return target.ranges.ranges.map { range ->
            object : RenameUsage {
                override val file: PsiFile = psiFile
                // The conversion uses the configuration's position encoding, because LSP character
                // offsets count that encoding's units, not Java chars.
                override val range = configuration.positionEncoding.rangeToTextRange(document, range)
            }
        }
    }
}
