// Stand-in for the IntelliJ Platform: a usage in the PSI-based usage view (the element and its range).
package com.intellij.usageView

import com.intellij.psi.PsiElement

open class UsageInfo(val element: PsiElement, val isNonCodeUsage: Boolean)
