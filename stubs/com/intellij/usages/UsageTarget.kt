// Stand-in for the IntelliJ Platform: what the usage view shows as the searched target, and the extension giving them.
package com.intellij.usages

import com.intellij.openapi.editor.Editor
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiFile

interface UsageTarget : Navigatable

interface UsageTargetProvider {
    fun getTargets(editor: Editor, file: PsiFile): Array<UsageTarget>?
}
