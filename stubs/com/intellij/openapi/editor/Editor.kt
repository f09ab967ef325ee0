// Stand-in for the IntelliJ Platform: a text editor on a document, with its caret.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

enum class EditorKind { UNTYPED, MAIN_EDITOR, CONSOLE, PREVIEW, DIFF }

open class Editor(
    val document: Document,
    val project: Project?,
    val virtualFile: VirtualFile,
    val editorKind: EditorKind = EditorKind.MAIN_EDITOR,
) {
    val caretModel = CaretModel(this)
    var isDisposed = false
        private set

    private val caretFollower = object : DocumentListener {
        override fun documentChanged(event: DocumentEvent) = caretModel.documentChanged(event)
    }

    init {
        document.addDocumentListener(caretFollower)
    }

    fun release() {
        isDisposed = true
        document.removeDocumentListener(caretFollower)
    }

    override fun toString(): String = "Editor(${virtualFile.path})"
}

/** The caret: an offset in the editor's document that follows the document's edits. */
class CaretModel internal constructor(val editor: Editor) {
    @Volatile
    var offset: Int = 0
        private set

    fun moveToOffset(offset: Int) {
        this.offset = offset.coerceIn(0, editor.document.textLength)
    }

    fun moveToLogicalPosition(position: LogicalPosition) {
        val document = editor.document
        val line = position.line.coerceIn(0, document.lineCount - 1)
        val start = document.getLineStartOffset(line)
        moveToOffset(minOf(start + position.column, document.getLineEndOffset(line)))
    }

    val logicalPosition: LogicalPosition
        get() {
            val line = editor.document.getLineNumber(offset)
            return LogicalPosition(line, offset - editor.document.getLineStartOffset(line))
        }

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
