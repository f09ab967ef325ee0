// Stand-in for the IntelliJ Platform: what a formatting run is about (project, file, code style).
package com.intellij.formatting

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings

class FormattingContext(val project: Project, val containingFile: PsiFile, val codeStyleSettings: CodeStyleSettings) {
    val virtualFile: VirtualFile? get() = containingFile.virtualFile
}
