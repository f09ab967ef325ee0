// Stand-in for the IntelliJ Platform: what a formatting run is about.
package com.intellij.formatting

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings

class FormattingContext(val project: Project, val containingFile: PsiFile, val codeStyleSettings: CodeStyleSettings) {
    val virtualFile get() = containingFile.virtualFile
}
