// Stand-in for the IntelliJ Platform: a usage in the PSI-based usage view.
package com.intellij.usageView

import com.intellij.psi.PsiElement

open class UsageInfo(val element: PsiElement, isNonCodeUsage: Boolean)
