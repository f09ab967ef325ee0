// Stand-in for the IntelliJ Platform: what a "Go to" popup searches (pattern and scope).
package com.intellij.util.indexing

import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

abstract class IdFilter

class FindSymbolParameters(val completePattern: String, val searchScope: GlobalSearchScope) {
    val project: Project get() = searchScope.project!!

    companion object {
        fun wrap(pattern: String, project: Project, everywhere: Boolean) =
            FindSymbolParameters(pattern, if (everywhere) GlobalSearchScope.allScope(project) else GlobalSearchScope.projectScope(project))
    }
}
