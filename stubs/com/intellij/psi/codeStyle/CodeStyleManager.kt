// Stand-in for the IntelliJ Platform: code style settings and the Reformat action's entry.
package com.intellij.psi.codeStyle

import com.intellij.formatting.service.FormattingService
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

class CodeStyleSettings {
    var useTabCharacter = false
    var tabSize = 4

    /**
     * The file type is ignored here, unlike in the IntelliJ Platform, which reads indent options
     * per language.
     */
    fun useTabCharacter(fileType: FileType?) = useTabCharacter
    fun getTabSize(fileType: FileType?) = tabSize
}

object CodeStyleManager {
    fun reformat(file: PsiFile) = reformatText(file, listOf(TextRange(0, file.textLength)))

    fun reformatText(file: PsiFile, ranges: Collection<TextRange>) {
        FormattingService.EP_NAME.extensionList.firstOrNull { it.canFormat(file) }?.formatRanges(file, ranges)
    }

    fun getInstance(project: Project) = this
}
