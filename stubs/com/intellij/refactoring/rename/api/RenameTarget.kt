// Stand-in for the IntelliJ Platform: rename targets, their usages and the searchers that find them.
package com.intellij.refactoring.rename.api

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

interface RenameTarget {
    val targetName: String
}

interface RenameUsage {
    val file: PsiFile
    val range: TextRange
}

class RenameUsageSearchParameters(val project: Project, val target: RenameTarget)

interface RenameUsageSearcher {
    fun collectImmediateResults(parameters: RenameUsageSearchParameters): Collection<RenameUsage>

    companion object {
        val EP_NAME = ExtensionPointName.create<RenameUsageSearcher>("com.intellij.renameUsageSearcher")
    }
}
