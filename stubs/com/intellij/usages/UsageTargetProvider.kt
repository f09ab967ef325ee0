// Stand-in for the IntelliJ Platform: extension giving "Find Usages" its targets at the caret of an editor.
package com.intellij.usages

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface UsageTargetProvider {
    fun getTargets(editor: Editor, file: PsiFile): Array<UsageTarget>? = null
}
