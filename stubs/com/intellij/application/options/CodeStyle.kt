// Stand-in for the IntelliJ Platform: the code style settings in effect (one set for all files).
package com.intellij.application.options

import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings

object CodeStyle {
    private val settings = CodeStyleSettings()
    fun getSettings(file: PsiFile) = settings
}
