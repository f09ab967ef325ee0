// Stand-in for the IntelliJ Platform: code style settings and the Reformat action's entry.
package com.intellij.psi.codeStyle

import com.intellij.formatting.service.FormattingService
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

open class CodeStyleSettings {
    var useTabCharacter: Boolean = false
    var tabSize: Int = 4

    fun useTabCharacter(@Suppress("UNUSED_PARAMETER") fileType: FileType?): Boolean = useTabCharacter
    fun getTabSize(@Suppress("UNUSED_PARAMETER") fileType: FileType?): Int = tabSize
}

class CodeStyleManager private constructor(val project: Project) {
    /** Reformats the whole file. */
    fun reformat(file: PsiFile) = reformatText(file, listOf(TextRange(0, file.textLength)))

    /** Reformats [ranges] of [file] with the first formatting service that can format it. */
    fun reformatText(file: PsiFile, ranges: Collection<TextRange>) {
        FormattingService.EP_NAME.extensionList.firstOrNull { it.canFormat(file) }?.formatRanges(file, ranges)
    }

    companion object {
        private val instances = java.util.WeakHashMap<Project, CodeStyleManager>()

        @JvmStatic
        fun getInstance(project: Project): CodeStyleManager =
            synchronized(instances) { instances.getOrPut(project) { CodeStyleManager(project) } }
    }
}
