// Stand-in for the IntelliJ Platform: the symbol-based "Find Usages" (search targets, usages and their searchers).
package com.intellij.find.usages.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.search.SearchScope
import com.intellij.util.Query

interface UsageHandler {
    val searchString: String
}

interface SearchTarget {
    val usageHandler: UsageHandler
}

interface Usage {
    val declaration: Boolean
}

interface PsiUsage : Usage {
    val file: PsiFile
    val range: TextRange
}

class UsageSearchParameters(val project: Project, val target: SearchTarget, searchScope: SearchScope)

interface UsageSearcher {
    fun collectSearchRequest(parameters: UsageSearchParameters): Query<out Usage>?
}
