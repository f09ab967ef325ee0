// Stand-in for the IntelliJ Platform: documents of files, a project's open editors, and their listeners.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap
import java.util.Collections

object FileDocumentManager {
    @JvmStatic fun getInstance() = this

    private val documents = ConcurrentHashMap<VirtualFile, Document>()
    private val files = ConcurrentHashMap<Document, VirtualFile>()

    fun getDocument(file: VirtualFile): Document? = documents[file] ?: synchronized(this) {
        if (file.isDirectory || !file.isValid) return null
        documents.getOrPut(file) {
            // Decodes every file as UTF-8, binary or not, and keeps the document for good; the
            // platform uses the file's charset, gives no document for binary files and lets
            // unmodified documents be collected.
            Document(file.contentsToByteArray().decodeToString().replace("\r\n", "\n").replace('\r', '\n'))
                .also { files[it] = file }
        }
    }

    fun getFile(document: Document): VirtualFile? = files[document]
}

interface FileDocumentManagerListener {
    fun beforeDocumentSaving(document: Document) {}
    fun afterDocumentSaved(document: Document) {}
}

interface FileEditorManagerListener {
    fun fileOpened(source: FileEditorManager, file: VirtualFile) {}
    fun fileClosed(source: FileEditorManager, file: VirtualFile) {}

    companion object {
        @JvmField val FILE_EDITOR_MANAGER = Topic("file editor events", FileEditorManagerListener::class.java)
    }
}

class FileEditorManager(val project: Project) {
    private val editors = Collections.synchronizedMap(LinkedHashMap<VirtualFile, Editor>())
    @Volatile private var selectedFile: VirtualFile? = null
    val openFiles: Array<VirtualFile> get() = synchronized(editors) { editors.keys.toTypedArray() }
    val selectedTextEditor: Editor? get() = selectedFile?.let { editors[it] }

    fun isFileOpen(file: VirtualFile): Boolean = editors.containsKey(file)

    /**
     * Returns the text editor or null, unlike the platform, which returns an array of file
     * editors.
     */
    fun openFile(file: VirtualFile, focusEditor: Boolean) = open(file, focusEditor)

    fun openTextEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): Editor? =
        open(descriptor.file, focusEditor)?.also { editor -> ApplicationManager.getApplication().invokeAndWait { descriptor.moveCaret(editor) } }

    private fun open(file: VirtualFile, focus: Boolean): Editor? = ApplicationManager.getApplication().invokeAndWait {
        editors[file]?.let { if (focus) selectedFile = file; return@invokeAndWait it }
        val document = FileDocumentManager.getInstance().getDocument(file) ?: return@invokeAndWait null
        val editor = Editor(document, project, file)
        editors[file] = editor
        if (focus || selectedFile == null) selectedFile = file
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileOpened(this, file)
        editor
    }

    fun closeFile(file: VirtualFile) = ApplicationManager.getApplication().invokeAndWait {
        val editor = editors.remove(file) ?: return@invokeAndWait
        if (selectedFile == file) selectedFile = openFiles.lastOrNull()
        editor.release()
        project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file)
    }

    companion object {
        @JvmStatic fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
    }
}

class OpenFileDescriptor private constructor(val project: Project, val file: VirtualFile, val line: Int, val column: Int, val offset: Int) : Navigatable {
    constructor(project: Project, file: VirtualFile, line: Int, column: Int) : this(project, file, line, column, -1)
    constructor(project: Project, file: VirtualFile, offset: Int) : this(project, file, -1, -1, offset)
    constructor(project: Project, file: VirtualFile) : this(project, file, -1, -1, -1)

    override fun canNavigate(): Boolean = file.isValid

    override fun navigate(requestFocus: Boolean) {
        FileEditorManager.getInstance(project).openTextEditor(this, requestFocus)
    }

    internal fun moveCaret(editor: Editor) {
        if (line >= 0) editor.caretModel.moveToLogicalPosition(line, maxOf(column, 0)) else if (offset >= 0) editor.caretModel.moveToOffset(offset)
    }
}
