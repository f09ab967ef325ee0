package dev.j_a.ide.lsp.features.rename.linkedEditingRange

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.refactoring.rename.api.RenameUsage
import com.intellij.refactoring.rename.api.RenameUsageSearchParameters
import com.intellij.refactoring.rename.api.RenameUsageSearcher

/** The usages of a [LinkedEditingRangeTarget]: its linked ranges, read in the server's position encoding. */
internal class LinkedEditingRangeUsageSearcher : RenameUsageSearcher {
    override fun collectImmediateResults(parameters: RenameUsageSearchParameters): Collection<RenameUsage> {
        val target = parameters.target as? LinkedEditingRangeTarget ?: return emptyList()
        val configuration = target.configurationId.find(parameters.project) ?: return emptyList()
        val psiFile = target.uri.findPsiFile(parameters.project) ?: return emptyList()
        val document = target.uri.findDocument(parameters.project) ?: return emptyList()
        return target.ranges.ranges.map { range ->
            object : RenameUsage {
                override val file: PsiFile = psiFile
                override val range: TextRange = configuration.positionEncoding.rangeToTextRange(document, range)
                override val declaration: Boolean = false
            }
        }
    }
}
