// Stand-in for the IntelliJ Platform: the PSI-based "Find Usages" of an element (its handler, options and target).
package com.intellij.find.findUsages

import com.intellij.psi.PsiElement
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageTarget
import com.intellij.util.Processor

open class FindUsagesOptions

abstract class FindUsagesHandler(val psiElement: PsiElement) {
    open fun getFindUsagesOptions() = FindUsagesOptions()
    abstract fun processElementUsages(element: PsiElement, processor: Processor<in UsageInfo>, options: FindUsagesOptions): Boolean
}

abstract class FindUsagesHandlerFactory {
    abstract fun canFindUsages(element: PsiElement): Boolean
    abstract fun createFindUsagesHandler(element: PsiElement, forHighlightUsages: Boolean): FindUsagesHandler?
}

class PsiElement2UsageTargetAdapter(val element: PsiElement, highlightUsages: Boolean) : UsageTarget
