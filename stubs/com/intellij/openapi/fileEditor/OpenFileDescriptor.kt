// Stand-in for the IntelliJ Platform: a place in a file (line and column, or offset) to open in an editor.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable

class OpenFileDescriptor private constructor(
    val project: Project,
    val file: VirtualFile,
    val line: Int,
    val column: Int,
    val offset: Int,
) : Navigatable {
    constructor(project: Project, file: VirtualFile, line: Int, column: Int) : this(project, file, line, column, -1)
    constructor(project: Project, file: VirtualFile, offset: Int) : this(project, file, -1, -1, offset)
    constructor(project: Project, file: VirtualFile) : this(project, file, -1, -1, -1)

    override fun canNavigate(): Boolean = file.isValid

    /** Opens the file in an editor and moves its caret here. */
    override fun navigate(requestFocus: Boolean) {
        FileEditorManager.getInstance(project).openTextEditor(this, requestFocus)
    }

    internal fun moveCaret(editor: com.intellij.openapi.editor.Editor) {
        when {
            line >= 0 -> editor.caretModel.moveToLogicalPosition(LogicalPosition(line, maxOf(column, 0)))
            offset >= 0 -> editor.caretModel.moveToOffset(offset)
        }
    }
}
