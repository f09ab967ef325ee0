// Stand-in for the IntelliJ Platform: the PSI-based "Find Usages" of an element (its handler and options).
package com.intellij.find.findUsages

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.usageView.UsageInfo
import com.intellij.util.Processor

open class FindUsagesOptions(project: Project) {
    @JvmField var isUsages: Boolean = true
    @JvmField var searchScope: SearchScope = GlobalSearchScope.allScope(project)
}

abstract class FindUsagesHandler(val psiElement: PsiElement) {
    open fun getFindUsagesOptions(): FindUsagesOptions = FindUsagesOptions(psiElement.project)

    /** Passes the usages of [element] to [processor]; false when it stopped. */
    abstract fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean
}

abstract class FindUsagesHandlerFactory {
    abstract fun canFindUsages(element: PsiElement): Boolean
    abstract fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler?
}
