// Stand-in for the IntelliJ Platform: one document per file, loaded from and saved to disk.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
    private val documents = ConcurrentHashMap<VirtualFile, Document>()
    private val files = ConcurrentHashMap<Document, VirtualFile>()
    private val savedStamps = ConcurrentHashMap<Document, Long>()

    /** The file's document (its text with `\n` line ends); null for folders, missing or binary files. */
    fun getDocument(file: VirtualFile): Document? {
        documents[file]?.let { return it }
        if (file.isDirectory || !file.isValid || file.fileType.isBinary) return null
        val text = String(file.contentsToByteArray(), file.charset).replace("\r\n", "\n").replace('\r', '\n')
        synchronized(this) {
            documents[file]?.let { return it }
            val document = Document(text)
            documents[file] = document
            files[document] = file
            savedStamps[document] = document.modificationStamp
            return document
        }
    }

    fun getFile(document: Document): VirtualFile? = files[document]

    fun isDocumentUnsaved(document: Document): Boolean = savedStamps[document]?.let { it != document.modificationStamp } ?: false

    fun saveDocument(document: Document) {
        val file = files[document] ?: return
        if (!isDocumentUnsaved(document)) return
        val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(FileDocumentManagerListener.TOPIC)
        publisher.beforeDocumentSaving(document)
        file.setBinaryContent(document.text.toByteArray(file.charset))
        savedStamps[document] = document.modificationStamp
        publisher.afterDocumentSaved(document)
    }

    companion object {
        private val instance = FileDocumentManager()

        @JvmStatic
        fun getInstance(): FileDocumentManager = instance
    }
}
