// Stand-in for the IntelliJ Platform: a project's open editors, and the listener told of opened/closed files.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap

interface FileEditor {
    val file: VirtualFile
    val isValid: Boolean get() = file.isValid
}

class TextEditor internal constructor(val editor: Editor, override val file: VirtualFile) : FileEditor

interface FileEditorManagerListener {
    fun fileOpened(source: FileEditorManager, file: VirtualFile) {}
    fun fileClosed(source: FileEditorManager, file: VirtualFile) {}

    companion object {
        @JvmField
        val FILE_EDITOR_MANAGER: Topic<FileEditorManagerListener> =
            Topic("file editor events", FileEditorManagerListener::class.java)
    }
}

/** Opens files in text editors on the event thread and tells the project's [FileEditorManagerListener]s. */
class FileEditorManager(val project: Project) {
    private val editors = ConcurrentHashMap<VirtualFile, TextEditor>()
    private val order = java.util.concurrent.CopyOnWriteArrayList<VirtualFile>()

    @Volatile
    var selectedFile: VirtualFile? = null
        private set

    val openFiles: Array<VirtualFile> get() = order.toTypedArray()
    val selectedTextEditor: Editor? get() = selectedFile?.let { editors[it]?.editor }

    fun isFileOpen(file: VirtualFile): Boolean = editors.containsKey(file)

    fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> = listOfNotNull(open(file, focusEditor)).toTypedArray()

    fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): Editor? {
        val editor = open(descriptor.file, focusEditor)?.editor ?: return null
        onEdt { descriptor.moveCaret(editor) }
        return editor
    }

    private fun open(file: VirtualFile, focus: Boolean): TextEditor? = onEdt {
        editors[file]?.let { if (focus) selectedFile = file; return@onEdt it }
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return@onEdt null
        val textEditor = TextEditor(Editor(document, project, file), file)
        editors[file] = textEditor
        order.add(file)
        if (focus || selectedFile == null) selectedFile = file
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file)
        textEditor
    }

    fun closeFile(file: VirtualFile) = onEdt {
        val textEditor = editors.remove(file) ?: return@onEdt
        order.remove(file)
        if (selectedFile == file) selectedFile = order.lastOrNull()
        textEditor.editor.release()
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file)
    }

    private fun <T> onEdt(block: () -> T): T {
        var result: Result<T>? = null
        ApplicationManager.getApplication().invokeAndWait { result = runCatching(block) }
        return result!!.getOrThrow()
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
    }
}
