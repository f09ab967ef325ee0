// Stand-in for the IntelliJ Platform: a text editor on a document, with its caret.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

enum class EditorKind { MAIN_EDITOR }

open class Editor(val document: Document, val project: Project?, val virtualFile: VirtualFile) {
    /**
     * Always MAIN_EDITOR; the platform also reports other kinds, such as console, diff or preview
     * editors.
     */
    val editorKind: EditorKind get() = EditorKind.MAIN_EDITOR
    val caretModel = CaretModel(this)
    private val caretFollower = object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) = caretModel.documentChanged(event)
    }

    init { document.addDocumentListener(caretFollower) }

    fun release() { document.removeDocumentListener(caretFollower) }
}

class CaretModel internal constructor(val editor: Editor) {
    @Volatile var offset: Int = 0; private set

    fun moveToOffset(offset: Int) { this.offset = offset.coerceIn(0, editor.document.textLength) }

    internal fun moveToLogicalPosition(line: Int, column: Int) = editor.document.let {
        val l = line.coerceIn(0, it.lineCount - 1)
        moveToOffset(minOf(it.getLineStartOffset(l) + column, it.getLineEndOffset(l)))
    }

    val logicalPosition: LogicalPosition
        get() = editor.document.getLineNumber(offset).let { LogicalPosition(it, offset - editor.document.getLineStartOffset(it)) }

    internal fun documentChanged(event: DocumentEvent) {
        val o = offset
        offset = when {
            o < event.offset || (o == event.offset && event.oldLength > 0) -> o
            o >= event.offset + event.oldLength -> o + event.newLength - event.oldLength
            else -> event.offset + event.newLength
        }
    }
}

data class LogicalPosition(val line: Int, val column: Int)
