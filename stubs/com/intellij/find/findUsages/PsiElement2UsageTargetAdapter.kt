// Stand-in for the IntelliJ Platform: a PSI element as the usage view's target.
package com.intellij.find.findUsages

import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.usages.UsageTarget

class PsiElement2UsageTargetAdapter(val element: PsiElement, val highlightUsages: Boolean) : UsageTarget {
    override val name: String? get() = (element as? PsiNamedElement)?.name ?: element.text
    override fun navigate(requestFocus: Boolean) { (element as? Navigatable)?.navigate(requestFocus) }
    override fun canNavigate(): Boolean = (element as? Navigatable)?.canNavigate() ?: false
}
