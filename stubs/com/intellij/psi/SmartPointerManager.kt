// Stand-in for the IntelliJ Platform: smart pointers to a range of a file that follow the document's edits.
package com.intellij.psi

import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import java.util.concurrent.ConcurrentHashMap

class SmartPsiFileRange internal constructor(private val file: PsiFile, private val marker: RangeMarker) {
    val project: Project get() = file.project

    /** The file, or null when it is no longer valid. */
    fun dereference(): PsiFile? = file.takeIf { it.isValid }

    /** The range now, or null when it is gone. */
    val range: TextRange? get() = if (marker.isValid && file.isValid) marker.textRange else null
}

class SmartPointerManager private constructor(val project: Project) {
    fun createSmartPsiFileRangePointer(file: PsiFile, range: TextRange): SmartPsiFileRange =
        SmartPsiFileRange(file, file.fileDocument.createRangeMarker(range))

    companion object {
        private val managers = ConcurrentHashMap<Project, SmartPointerManager>()

        @JvmStatic
        fun getInstance(project: Project): SmartPointerManager = managers.computeIfAbsent(project) { SmartPointerManager(it) }
    }
}
